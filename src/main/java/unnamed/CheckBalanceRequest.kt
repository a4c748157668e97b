/*
 * Hands the JSON model to fetchFeatures and returns its BalanceResponse as is.
 */
package unnamed

import org.json.JSONObject

suspend fun MainViewModel.CheckBalanceRequest(model: JSONObject): BalanceResponse? {
    return repository.fetchFeatures(model)
}
