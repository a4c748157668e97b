package unnamed

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Sends the tripId query through repository.fetchAvailability, and null passes through.
 */
suspend fun MainViewModel.CancelIntercityRequest(queries: JSONObject): CancelResponse? {
    return repository.fetchAvailability(queries)
}

/** A cancel request that got no answer: the loading state is dropped on the main thread. */
fun MainViewModel.handleNullResponse() {
    viewModelScope.launch(Dispatchers.Main) { hideLoading() }
}
