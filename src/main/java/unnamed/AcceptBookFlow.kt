/*
 * Sends an accept request for a book with its id, the location and any extra book ids, then hides
 * loading. On returnCode 200 it updates and saves the book before emitting the response, which is
 * null when the request failed.
 */
package unnamed

import android.location.Location
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun MainViewModel.acceptBook(book: Book, location: Location, bookIds: List<String>?): Flow<ApiResponse2?> {
    return flow {
        val queries = HashMap<String, Any>()
        queries["bookId"] = book.bookId!!
        // Longitude comes first, so a point at 52.5N 13.4E is sent as [13.4, 52.5].
        queries["geo"] = listOf(location.longitude, location.latitude)
        if (!bookIds.isNullOrEmpty()) {
            queries["otherBookId"] = bookIds
        }
        val response = runRequest { AcceptBookRequest(queries) }
        hideLoading()

        if (response?.returnCode == 200) {
            if (book.isReservation) {
                book.isStartTrip = false
                book.status = 2
            } else {
                repository.setCount(1)
                book.isStartTrip = true
                book.status = 3
            }
            book.canceled = 0
            repository.isBookSaved(book)
        }
        emit(response)
    }
}

/** Runs one request; a failure gives null, which the accept flow emits as "no answer". */
suspend fun <T> runRequest(block: suspend () -> T): T? = try {
    block()
} catch (e: CancellationException) {
    // Cancellation is rethrown so the collecting coroutine still stops instead of receiving null.
    throw e
} catch (e: Throwable) {
    null
}
