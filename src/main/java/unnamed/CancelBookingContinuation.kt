/*
 * Runs one repository request with the stored queries, choosing which request by pricing type.
 */
package unnamed

import org.json.JSONObject

class CancelBookingContinuation(private val pricingType: Int, private val viewModel: BooksViewModel, queries: JSONObject) {

    val queries: JSONObject = queries

    suspend operator fun invoke(): Any? {

        // Pricing type 1 fetches versions; any other value fetches config.
        return if (pricingType == 1) viewModel.repository.fetchVersions(queries) else viewModel.repository.fetchConfig(
            queries
        )

    }
}
