/*
 * Cancels an intercity trip by id. With no answer it hides loading and emits nothing; an answer
 * with code 1 first deletes and cancels the trip in the repository, and every answer is emitted.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.json.JSONObject

fun MainViewModel.cancelTripIntercity(tripId: String): Flow<CancelResponse> {
    return flow {
        val queries = JSONObject()
        queries.put("tripId", tripId)
        val cancelResponse = runRequest { CancelIntercityRequest(queries) }

        if (cancelResponse == null) {
            handleNullResponse()
        } else {
            if (cancelResponse.code != null && cancelResponse.code == 1) {
                repository.deleteTrip(tripId)
                repository.cancelTrip(tripId)
            }
            emit(cancelResponse)
        }
    }
}
