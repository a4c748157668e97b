/*
 * Casts the result of fetchTimes to a nullable JSONObject, so null passes the cast unchanged.
 */
package unnamed

import org.json.JSONObject

suspend fun MainViewModel.PositionRequest(queries: JSONObject): JSONObject? {
    return repository.fetchTimes(queries) as JSONObject?
}
