package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity

/**
 * Package details of a delivery: one block (name, phone, address, package) per recipient. Shows the
 * receipt it is given, or, inside PackageInfoActivity, the booking (and stop index) of its intent.
 */
class PackageInfoFragment : Fragment() {

    var receipt: Receipt? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.package_info_frag, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<LinearLayout>(R.id.llPackageInfo)
        list.removeAllViews()
        recipients().forEach { recipient ->
            val item = layoutInflater.inflate(R.layout.package_info_item, list, false)
            item.findViewById<TextView>(R.id.tvPackageName).text = recipient.name ?: ""
            item.findViewById<TextView>(R.id.tvPackagePhone).text = recipient.phone ?: ""
            item.findViewById<TextView>(R.id.tvPackageAddress).text = recipient.address?.address ?: ""
            item.findViewById<TextView>(R.id.tvPackageDetail).text = recipient.packageInfo?.toString() ?: ""
            list.addView(item)
        }
    }

    private fun recipients(): List<DeliveryInfo.Recipient> {
        receipt?.let { return it.deliveryInfo?.recipients ?: emptyList() }
        val activity = activity as? PackageInfoActivity ?: return emptyList()
        val all = PackageInfoActivity.getBookFromIntent(activity.intent).deliveryInfo?.recipients ?: return emptyList()
        // A stop index picks one recipient; without one every recipient is listed.
        val index = activity.intent.getSerializableExtra("index") as? Int
        return if (index != null && index in all.indices) listOf(all[index]) else all
    }
}
