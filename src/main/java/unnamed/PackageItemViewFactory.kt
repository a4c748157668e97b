package unnamed

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.mivitra.coastcabdriver.R

/**
 * Builds the row of an order item: "2 x Name" and the line total. [hidePrice] leaves the amount
 * out, [hideQuantity] the count.
 */
object PackageItemViewFactory {

    @JvmStatic
    @JvmOverloads
    fun create(item: PackageItem, activity: Activity, hidePrice: Boolean = false, hideQuantity: Boolean = false): PackageItemView {
        val view = activity.layoutInflater.inflate(R.layout.package_item_row, null, false)
        val name = item.name ?: ""
        view.findViewById<TextView>(R.id.tvItemName).text =
            if (hideQuantity) name else "${item.quantity} x $name"
        val tvPrice = view.findViewById<TextView>(R.id.tvItemPrice)
        if (hidePrice) {
            tvPrice.visibility = View.GONE
        } else {
            tvPrice.text = String.format("%.2f", item.total)
        }
        return PackageItemView(item, view)
    }
}
