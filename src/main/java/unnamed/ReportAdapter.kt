package unnamed

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.mivitra.coastcabdriver.R

/**
 * Rows of the fare report: one finished ticket each (booking id, time, route, total). The tip is
 * added to a row only when the report's totals say the tip column is on.
 */
class ReportAdapter(
    context: Context,
    private val viewModel: ReportFareDetailViewModel,
    private val totals: FareTotals
) : ArrayAdapter<Receipt>(context, R.layout.receipt_item) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.receipt_item, parent, false)
        val ticket = getItem(position)!!
        ReceiptRowBinder.bind(view, ticket, DateFormat.is24HourFormat(context))
        if (totals.tipActive) {
            val total = view.findViewById<TextView>(R.id.tvReceiptTotal)
            total.text = "${total.text} (+${CurrencyFormatter.format(ticket.currencyISO, ticket.tip)})"
        }
        return view
    }
}
