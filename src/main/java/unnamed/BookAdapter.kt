package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the trip and marketplace lists: it holds the rows and groups them under headers.
 * Subclasses that show no headers keep the defaults (no header for any row).
 */
abstract class BookAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>(),
    StickyHeaderAdapter<RecyclerView.ViewHolder> {

    val items = ArrayList<T>()

    fun getItem(position: Int): T = items[position]

    override fun getItemCount(): Int = items.size

    /** A row's stable id: its job's (a Book hashes its bookId). */
    override fun getItemId(position: Int): Long = items[position].hashCode().toLong()

    fun clear() {
        items.clear()
    }

    fun addAll(list: Collection<T>) {
        items.addAll(list)
    }

    /** Shows [list] in place of the current rows. */
    fun setBooks(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun isEmptyBooks(): Boolean = items.isEmpty()

    fun indexOfBook(book: T): Int = items.indexOf(book)

    fun removeBook(book: T) {
        val index = items.indexOf(book)
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /** Appends [book] as the last row. */
    fun addItem(book: T) {
        items.add(book)
    }

    /** Puts [book] in place of the row equal to it (the same job); nothing happens when absent. */
    fun updateItem(book: T) {
        val index = items.indexOf(book)
        if (index >= 0) items[index] = book
    }

    /** Puts [book] at [index] (kept within the list). */
    fun insertBook(index: Int, book: T) {
        val at = index.coerceIn(0, items.size)
        items.add(at, book)
        notifyItemInserted(at)
    }

    /** Lists that show countdowns refresh themselves while on screen. */
    open fun startAutoRefresh() {}

    open fun stopAutoRefresh() {}

    override fun getHeaderId(position: Int): Long = -1L

    override fun onCreateHeaderViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        throw UnsupportedOperationException("no headers")

    override fun bindHeader(holder: RecyclerView.ViewHolder, position: Int) {}
}
