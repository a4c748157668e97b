package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R

/**
 * The offers of a group dispatch, one row each: pickup, destination, fare and the seconds left, with
 * Accept and Deny. A tap on the row opens the offer. The rows' ids are the booking ids, so they stay stable.
 */
class DispatchAdapter(
    private val viewModel: MainViewModel,
    private val onAccept: (Book) -> Unit,
    private val onDeny: (Book) -> Unit,
    private val onSelect: (Book) -> Unit
) : RecyclerView.Adapter<DispatchAdapter.OfferHolder>() {

    private val books = ArrayList<Book>()

    /** The offers shown. */
    fun getBooks(): List<Book> = ArrayList(books)

    /** Every offer shown, the same as [getBooks]; kept for the callers that clear them all. */
    fun getAllBooks(): List<Book> = getBooks()

    fun isEmpty(): Boolean = books.isEmpty()

    /** What is left of the offer's interval (milliseconds, counted from when it arrived). */
    fun timeLeft(book: Book): Long =
        (book.offerInterval?.toLongOrNull() ?: 30000L) - (System.currentTimeMillis() - book.receivedTime)

    /** The ids of the other offers shown, which go with the accept of [bookId]. */
    fun getMatchingIds(bookId: String?): List<String> = books.mapNotNull { it.bookId }.filter { it != bookId }

    /** Adds [book] unless an offer with its id is already shown. */
    fun addItem(book: Book) {
        if (books.none { it.bookId == book.bookId }) books.add(book)
    }

    fun removeItem(book: Book) {
        val index = books.indexOfFirst { it.bookId == book.bookId }
        if (index >= 0) {
            books.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    override fun getItemCount(): Int = books.size

    override fun getItemId(position: Int): Long = (books[position].bookId ?: "").hashCode().toLong()

    class OfferHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvPickUp: TextView = view.findViewById(R.id.tvPickUp)
        val tvDestination: TextView = view.findViewById(R.id.tvDestination)
        val tvFare: TextView = view.findViewById(R.id.tvFare)
        val tvCountdown: TextView = view.findViewById(R.id.tvCountdown)
        val btnAccept: Button = view.findViewById(R.id.btnAccept)
        val btnDeny: Button = view.findViewById(R.id.btnDeny)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferHolder =
        OfferHolder(LayoutInflater.from(parent.context).inflate(R.layout.dispatch_item, parent, false))

    override fun onBindViewHolder(holder: OfferHolder, position: Int) {
        val book = books[position]
        holder.tvPickUp.text = book.pickup?.address
        val destination = book.destination?.address
        holder.tvDestination.text = destination
        holder.tvDestination.visibility = if (destination.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.tvFare.text = CurrencyFormatter.format(book.currencyISO, book.fare ?: 0.0)
        holder.tvCountdown.text = (timeLeft(book).coerceAtLeast(0L) / 1000L).toString()
        holder.btnAccept.setOnClickListener { onAccept(book) }
        holder.btnDeny.setOnClickListener { onDeny(book) }
        holder.itemView.setOnClickListener { onSelect(book) }
    }
}
