/*
 * Builds a parameter map from a book, its stored copy in the repository and a location. It asks
 * the repository for deals with that map and emits the returned route times, possibly null, to the
 * collector.
 */
package unnamed

import android.location.Location
import kotlinx.coroutines.flow.FlowCollector
import java.util.Date
import java.util.HashMap

class StreetEtaFlowCollector(book: Book, viewModel: BooksViewModel, location: Location) {

    private val book: Book
    private val viewModel: BooksViewModel
    private val location: Location

    init {
        this.book = book
        this.viewModel = viewModel
        this.location = location
    }

    suspend fun collect(collector: FlowCollector<RouteTimes?>) {

        // Both bookId and pickup must be non-null; otherwise the !! throws before any request is
        // made.
        val bookId: String = book.bookId!!
        val address = book.pickup!!
        val items: HashMap<String, Any?> = HashMap()
        // ids of the active services only; empty when the book has none
        val serviceIds: Collection<Any?> =
            book.services?.filter { it.active }?.map { it.serviceId } ?: ArrayList<Any?>()
        val existingBook = viewModel.repository.getBook(bookId)

        val parseTime: Date = TimeFormatter2.parseDate(book.createdTime ?: "")
        // Whole seconds since creation: a book created 90,500 ms ago gives 90 after integer
        // division.
        val durationSeconds: Long = (System.currentTimeMillis() - parseTime.getTime()) / 1000

        items["services"] = serviceIds
        items["bookId"] = bookId
        items["vehicleTypeId"] = book.vehicleType
        items["zipCodeFrom"] = address.zipCode
        items["duration"] = durationSeconds
        items["pickup"] = address.geo
        // The destination is sent longitude first, then latitude.
        items["destination"] = doubleArrayOf(location.longitude, location.latitude)
        items["bookType"] = book.bookType
        items["city"] = address.city
        // Distance comes from the repository's saved book and is null when no saved book exists
        // for this id.
        items["distance"] = existingBook?.distance

        val deal = ViewUtils.awaitResult<RouteTimes?> {
            viewModel.repository.fetchDeals(
                ViewUtils.toQueryMap(items)
            )
        }
        collector.emit(deal)

    }
}
