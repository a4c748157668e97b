package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.mivitra.coastcabdriver.R

/**
 * Rows of the receipt's additional services: name and fee in the receipt's currency.
 */
class AdditionalFeesAdapter(context: Context, private val currencyISO: String) :
    ArrayAdapter<AdditionalService>(context, R.layout.additional_fee_item) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.additional_fee_item, parent, false)
        val service = getItem(position)!!
        view.findViewById<TextView>(R.id.tvFeeName).text = service.name ?: ""
        view.findViewById<TextView>(R.id.tvFeeValue).text = CurrencyFormatter.format(currencyISO, service.fee)
        return view
    }
}
