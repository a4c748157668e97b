/*
 * Shows receipts in a ListView, inflating a receipt_item row or reusing the one offered, and hands
 * it to ReceiptRowBinder with the view model's 24-hour setting. ReceiptRowBinder is the single row
 * filler, so both receipt adapters show a receipt the same way.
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
 * ListView rows of the transport and intercity receipt lists: booking id, completion time, route
 * and total.
 */
class ReceiptAdapter2(context: Context, private val viewModel: ReceiptViewModel) :
    ArrayAdapter<Receipt>(context, R.layout.receipt_item) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView when the ListView recycles a row, which avoids inflating again.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.receipt_item, parent, false)
        // ArrayAdapter.getItem is nullable, so the position is assumed to be within the list.
        val receipt = getItem(position)!!
        ReceiptRowBinder.bind(view, receipt, viewModel.is24Hour)
        return view
    }
}

/**
 * Fills one receipt_item row; shared by both receipt adapters.
 */
object ReceiptRowBinder {
    fun bind(view: View, receipt: Receipt, is24Hour: Boolean) {
        // A null bookId still shows a bare "#".
        view.findViewById<TextView>(R.id.tvReceiptBookId).text = "#${receipt.bookId ?: ""}"
        // Uses the completion time if present, otherwise the pickup time; if both are null or
        // empty, the field is left blank.
        val time = receipt.completedTime ?: receipt.pickupTime
        view.findViewById<TextView>(R.id.tvReceiptTime).text =
            if (time.isNullOrEmpty()) "" else DateUtils.format(time, is24Hour)
        view.findViewById<TextView>(R.id.tvReceiptPickup).text = receipt.pickup ?: ""
        view.findViewById<TextView>(R.id.tvReceiptDestination).text = receipt.destination ?: ""
        // Hands the ISO currency code and the total to CurrencyFormatter, which produces the shown
        // amount.
        view.findViewById<TextView>(R.id.tvReceiptTotal).text =
            CurrencyFormatter.format(receipt.currencyISO, receipt.total)
    }
}
