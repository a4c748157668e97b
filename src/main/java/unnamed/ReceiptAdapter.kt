/*
 * Shows receipts as RecyclerView rows, each filled by ReceiptRowBinder using the view model's
 * 24-hour setting, and supplies sticky day headers for them. A receipt's header id is the hash of
 * its formatted completion date, so receipts whose dates format to the same string share one
 * header id. Receipts build up through append and are dropped by clear, which also redraws the
 * list.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R

/**
 * RecyclerView rows of the delivery receipt list, grouped under sticky day headers. A tap hands the
 * row position to onReceiptClick.
 */
class ReceiptAdapter(
    private val context: Context,
    private val viewModel: ReceiptViewModel,
    private val onReceiptClick: (Int) -> Unit
) : RecyclerView.Adapter<ReceiptAdapter.ReceiptHolder>(), StickyHeaderAdapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, indexed directly by adapter position in every lookup below.
     */
    private val receipts = ArrayList<Receipt>()

    /**
     * Adds a page at the end; unlike clear, it posts no change notification.
     */
    fun append(list: List<Receipt>) {
        receipts.addAll(list)
    }

    fun clear() {
        receipts.clear()
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Receipt = receipts[position]

    /**
     * Hashes bookId, or the position as text when bookId is null; for example, position 3 with no
     * bookId hashes "3".
     */
    override fun getItemId(position: Int): Long =
        (receipts[position].bookId ?: position.toString()).hashCode().toLong()

    override fun getItemCount() = receipts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceiptHolder =
        ReceiptHolder(LayoutInflater.from(context).inflate(R.layout.receipt_item, parent, false))

    override fun onBindViewHolder(holder: ReceiptHolder, position: Int) {
        ReceiptRowBinder.bind(holder.itemView, receipts[position], viewModel.is24Hour)
        // Reads adapterPosition when the tap happens rather than when the row is bound, so it
        // follows later moves; it is NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener { onReceiptClick(holder.adapterPosition) }
    }

    // Receipts completed on the same day share one header.
    override fun getHeaderId(position: Int): Long {
        // NO_POSITION and positions past the end get NO_POSITION as their header id.
        if (position == RecyclerView.NO_POSITION || position >= receipts.size) return RecyclerView.NO_POSITION.toLong()
        // A receipt with no completion time also gets no header.
        val time = receipts[position].completedTime ?: return RecyclerView.NO_POSITION.toLong()
        return DateUtils.formatHeaderDate(time).hashCode().toLong()
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        HeaderHolder(LayoutInflater.from(parent.context).inflate(R.layout.receipt_header_item, parent, false))

    override fun bindHeader(holder: RecyclerView.ViewHolder, position: Int) {
        // Skips holders of other types and out-of-range positions; a receipt with no completion
        // time gets an empty title.
        if (holder !is HeaderHolder || position >= receipts.size) return
        holder.title.text = receipts[position].completedTime?.let { DateUtils.formatHeaderDate(it) } ?: ""
    }

    class ReceiptHolder(view: View) : RecyclerView.ViewHolder(view)

    class HeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tvReceiptHeader)
    }
}
