package unnamed

import org.json.JSONObject

/**
 * Sends the tripId query through repository.fetchAvailability, and null passes through.
 */
suspend fun MainViewModel.CancelIntercityRequest(queries: JSONObject): CancelResponse? {
    return repository.fetchAvailability(queries)
}
