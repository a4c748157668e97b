package unnamed

import android.location.Location
import net.sqlcipher.database.SQLiteDatabase

/**
 * BookDao of the local store: each call reads or writes the store's named values (DaoStore), a
 * getter reading what its save/set/update partner wrote under the same name.
 */
object BookDao {

    // Books are kept one record per book id ("book:<id>").
    fun saveBook(db: SQLiteDatabase, book: Book) {
        val id = book.bookId ?: return
        DaoStore.put(db, "book:$id", book)
    }

    fun getBook(db: SQLiteDatabase, bookId: String?): Book? =
        if (bookId.isNullOrEmpty()) null else DaoStore.read<Book>(db, "book:$bookId")

    /** Changes the stored book [bookId], if there is one, and stores it again. */
    inline fun edit(db: SQLiteDatabase, bookId: String?, change: (Book) -> Unit) {
        val book = getBook(db, bookId) ?: return
        change(book)
        saveBook(db, book)
    }

    /** The books of the trip in progress: offers and confirmed reservations, not started, stay out. */
    fun getAllBooks(db: SQLiteDatabase): List<Book>? = DaoStore.readAll<Book>(db, "book").filter { it.isStartTrip }

    fun insertBooks(db: SQLiteDatabase, list: List<Book>?, tripId: String?) {
        list?.forEach { book ->
            if (tripId != null) book.tripId = tripId
            saveBook(db, book)
        }
    }

    /** Stores the book as it now stands (its callers have just changed it); true once it is stored. */
    fun isBookSaved(db: SQLiteDatabase, book: Book): Boolean {
        saveBook(db, book)
        return book.bookId?.let { DaoStore.contains(db, "book:$it") } ?: false
    }

    fun deleteBook(db: SQLiteDatabase, bookId: String) = DaoStore.remove(db, "book:$bookId")

    fun deleteAllBooks(db: SQLiteDatabase) = DaoStore.removeFamily(db, "book")

    fun countBooks(db: SQLiteDatabase): Int = DaoStore.count(db, "book")

    fun hasBooks(db: SQLiteDatabase): Boolean = countBooks(db) > 0

    fun getPage(db: SQLiteDatabase, offset: Int, limit: Int): List<Book>? =
        getAllBooks(db)?.drop(offset)?.take(limit)

    fun getByTrip(db: SQLiteDatabase, tripId: String): List<Book>? = getAllBooks(db)?.filter { it.tripId == tripId }

    fun deleteByTrip(db: SQLiteDatabase, tripId: String) {
        getByTrip(db, tripId)?.forEach { it.bookId?.let { id -> deleteBook(db, id) } }
    }

    fun getByStatus(db: SQLiteDatabase, tripId: String, status: Trip.TripStatus): List<Book>? =
        if (TripDao.getTrip(db, tripId)?.status == status) getByTrip(db, tripId) else emptyList()

    fun queryByTripAndStatus(db: SQLiteDatabase, tripId: String, status: Trip.TripStatus): List<Book>? =
        getByStatus(db, tripId, status)

    fun hasBookWithStatus(db: SQLiteDatabase, tripId: String, status: Int): Boolean =
        getByTrip(db, tripId)?.any { it.status == status } ?: false

    /** The stored book's status, which the trip page reads; past an offer or a confirmed reservation the trip has started (as Book.setStatus). */
    fun updateBookStatus(db: SQLiteDatabase, bookId: String, status: Int) = edit(db, bookId) { book ->
        book.status = status
        book.isStartTrip = status !in arrayOf(Book.NONE, Book.UPDATE, Book.CONFIRM, Book.PENDING, Book.PRE, Book.ACTION)
    }

    fun updateBookState(db: SQLiteDatabase, bookId: String, reason: Int?, status: Int) {
        DaoStore.put(db, "bookReason:$bookId", reason)
        updateBookStatus(db, bookId, status)
    }

    fun deleteAllMessages(db: SQLiteDatabase) { DaoStore.removeFamily(db, "messages") }

    fun getLastUpdate(db: SQLiteDatabase, bookId: String): Long = DaoStore.read<Long>(db, "lastUpdate:${bookId}") ?: 0L

    fun getMessages(db: SQLiteDatabase, bookId: String): ArrayList<MessageItem>? = DaoStore.read<ArrayList<MessageItem>>(db, "messages:${bookId}")

    fun insertMessage(db: SQLiteDatabase, model: MessageItem, bookId: String) { DaoStore.put(db, "messages:${bookId}", (getMessages(db, bookId) ?: ArrayList()).apply { add(model) }) }

    fun insertMessages(db: SQLiteDatabase, messages: List<MessageItem>) { DaoStore.put(db, "messages", messages) }

    fun saveBookNote(db: SQLiteDatabase, bookId: String, note: String) { DaoStore.put(db, "bookNote:${bookId}", note) }

    fun saveMessage(db: SQLiteDatabase, model: MessageItem, bookId: String) = insertMessage(db, model, bookId)

    fun setFlag(db: SQLiteDatabase, bookId: String, flag: Boolean) { DaoStore.put(db, "flag:${bookId}", flag) }

    fun setLastUpdate(db: SQLiteDatabase, bookId: String, time: Long) { DaoStore.put(db, "lastUpdate:${bookId}", time) }

    /** The stored book's destination (a changed or the dropped-off one). */
    fun updateAddress(db: SQLiteDatabase, bookId: String, address: Address?) = edit(db, bookId) { it.destination = address }

    /** The stored book's extra destinations (the stops, marked dropped as the driver leaves them). */
    fun updateAddresses(db: SQLiteDatabase, bookId: String, addresses: List<Address>?) =
        edit(db, bookId) { it.extraDestination = addresses?.let { list -> ArrayList(list) } }

    fun updateAssignment(db: SQLiteDatabase, bookId: String, isDispatch: Boolean, hasDate: Int?, isScheduled: Boolean) { DaoStore.put(db, "assignment:${bookId}", mapOf("isDispatch" to isDispatch, "hasDate" to hasDate, "isScheduled" to isScheduled)) }

    fun updateBookConfirmed(db: SQLiteDatabase, bookId: String, confirmed: Boolean) { DaoStore.put(db, "bookConfirmed:${bookId}", confirmed) }

    fun updateBookOptions(db: SQLiteDatabase, bookId: String, enabled: Boolean, list: List<String>?) { DaoStore.put(db, "bookOptions:${bookId}", mapOf("enabled" to enabled, "list" to list)) }

    /** The delivery's parties as they now stand (arrived, delivered, completed). */
    fun updateDeliveryInfo(db: SQLiteDatabase, bookId: String?, info: DeliveryInfo?) = edit(db, bookId) { it.deliveryInfo = info }

    /** Adds uploaded photos to the booking: of the goods ([goods]) for collection, else the proof for delivery; null clears them once sent. */
    fun updatePhotos(db: SQLiteDatabase, bookId: String?, goods: Boolean, list: List<String>?) = edit(db, bookId) { book ->
        val photos = if (list == null) null else ArrayList((if (goods) book.goodPhotos else book.deliveryPhotos).orEmpty() + list)
        if (goods) book.goodPhotos = photos else book.deliveryPhotos = photos
    }

    fun updateMessageFlag(db: SQLiteDatabase, messagesId: String, flag: Int) { DaoStore.put(db, "messageFlag:${messagesId}", flag) }

    fun updateMessageStatus(db: SQLiteDatabase, messagesId: String, status: Int) { DaoStore.put(db, "messageStatus:${messagesId}", status) }

    fun updateMode(db: SQLiteDatabase, bookId: String, mode: Int) { DaoStore.put(db, "mode:${bookId}", mode) }

    fun updatePrices(db: SQLiteDatabase, bookId: String, hasDistance: Boolean, autoCalc: Boolean, prices: DoubleArray?) { DaoStore.put(db, "prices:${bookId}", mapOf("hasDistance" to hasDistance, "autoCalc" to autoCalc, "prices" to prices)) }

    fun updateServices(db: SQLiteDatabase, bookId: String?, services: ArrayList<BookService>) { DaoStore.put(db, "services:${bookId}", services) }

    fun updateTranslation(db: SQLiteDatabase, messagesId: String, translatedMessage: TranslatedMessage) { DaoStore.put(db, "translation:${messagesId}", translatedMessage) }

    /** The status of each of the trip's bookings (booked once the trip starts). */
    fun updateTripStatus(db: SQLiteDatabase, tripId: String, status: Int) =
        DaoStore.readAll<Book>(db, "book").filter { it.tripId == tripId }.forEach { book -> book.bookId?.let { updateBookStatus(db, it, status) } }
}
