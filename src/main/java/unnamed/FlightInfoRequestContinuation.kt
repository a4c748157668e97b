package unnamed

import org.json.JSONObject

class FlightInfoRequestContinuation(private val viewModel: BooksViewModel, val queries: JSONObject) {

    /**
     * Forwards the stored queries unchanged to getFlightInfo and returns its result, which may be
     * null.
     */
    suspend operator fun invoke(): FlightInfo? {
        return viewModel.repository.getFlightInfo(queries)
    }
}
