package unnamed

import org.json.JSONObject

class ReceiptRequestContinuation(private val viewModel: BooksViewModel, queries: JSONObject) {

    val queries: JSONObject = queries
    /**
     * Forwards the stored queries to fetchReceipt and returns its response, which may be null.
     */
    suspend operator fun invoke(): DropOffResponse? {

        return viewModel.repository.fetchReceipt(queries)
    }
}
