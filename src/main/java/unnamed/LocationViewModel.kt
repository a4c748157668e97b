package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Backs the destination picker: the map provider (MapProvider2) lists the places that match what
 * the driver types, and the details of the one picked give its position. The search and the pick
 * share one session token.
 */
class LocationViewModel @Inject constructor() : AppViewModel() {

    /** The places found for the last search; empty when nothing matched. */
    val places = MutableLiveData<List<PlacePredictions.Prediction>>()

    /** The driver's position ("lat,lng"), which the search looks around; empty until known. */
    var location = ""

    private val sessionToken = UUID.randomUUID().toString()

    private var searchJob: Job? = null

    /**
     * Searches [query] after a short pause, so typing does not send a request per letter. A new
     * search replaces the one still waiting.
     */
    fun search(context: Context, query: String) {
        searchJob?.cancel()
        if (query.isBlank()) {
            places.value = emptyList()
            return
        }
        searchJob = viewModelScope.launch {
            delay(SEARCH_DELAY_MS)
            val found = getApiClient(context).autocomplete(query, sessionToken, location)
            places.value = (found as? PlacePredictions)?.predictions.orEmpty()
        }
    }

    /** The place picked, as an address with its position; null when its details could not be had. */
    fun resolve(context: Context, placeId: String): LiveData<Address?> = liveData {
        emit((getApiClient(context).getPlaceDetail(placeId, sessionToken) as? GeocodeSuccess)?.searchDetail)
    }

    companion object {
        private const val SEARCH_DELAY_MS = 400L
    }
}
