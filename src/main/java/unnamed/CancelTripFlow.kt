/*
 * Pricing type 1 sends the query to fetchVersions, and any other value sends it to fetchConfig.
 */
package unnamed

import org.json.JSONObject

suspend fun MainViewModel.CancelTripFlow(pricingType: Int, queries: JSONObject): Any? {
    return if (pricingType == 1) {
        repository.fetchVersions(queries)
    } else {
        repository.fetchConfig(queries)
    }
}
