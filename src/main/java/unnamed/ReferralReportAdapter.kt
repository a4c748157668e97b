/*
 * Turns each ReferralItem of a report page into a row of referral_report_item, taking the currency
 * and the clock format from the detail view model rather than from the item, so every row follows
 * the one query the view model holds.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.mivitra.coastcabdriver.R

/**
 * Rows of the referral earnings report: booking, passenger, time, amount after promotion and the
 * driver's referral earning, in the report's currency.
 */
class ReferralReportAdapter(context: Context, private val viewModel: ReferralReportDetailViewModel) :
    ArrayAdapter<ReferralItem>(context, R.layout.referral_report_item) {

    /**
     * Reuses the recycled row when one is given; getItem is asserted non-null, so positions must
     * stay within the adapter's items.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.referral_report_item, parent, false)
        val item = getItem(position)!!
        // When the view model has no query yet, a null currency goes to the formatter.
        val currency = viewModel.referralReport?.currency
        view.findViewById<TextView>(R.id.tvReferralBookId).text = "#${item.bookId ?: ""}"
        view.findViewById<TextView>(R.id.tvReferralCustomer).text = item.customerName ?: ""
        val time = item.completedTime
        // A missing or empty completion time shows blank instead of going to DateUtils.
        view.findViewById<TextView>(R.id.tvReferralTime).text =
            if (time.isNullOrEmpty()) "" else DateUtils.format(time, viewModel.is24HourFormat)
        view.findViewById<TextView>(R.id.tvReferralSubtotal).text =
            CurrencyFormatter.formatAmount(currency, item.subTotalAfterPromotion)
        view.findViewById<TextView>(R.id.tvReferralEarning).text =
            CurrencyFormatter.formatAmount(currency, item.referralEarning)
        return view
    }
}
