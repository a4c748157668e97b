package unnamed

import android.content.Context
import android.location.Geocoder
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Backs the destination picker: looks up the places that match what the driver types.
 */
class LocationViewModel @Inject constructor() : AppViewModel() {

    /** The places found for the last search; empty when nothing matched. */
    val places = MutableLiveData<List<Address>>()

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
        val appContext = context.applicationContext
        searchJob = viewModelScope.launch {
            delay(SEARCH_DELAY_MS)
            val found = withContext(Dispatchers.IO) {
                try {
                    @Suppress("DEPRECATION")
                    Geocoder(appContext, Locale.getDefault()).getFromLocationName(query, MAX_RESULTS)
                        ?.map { place ->
                            Address.fromGeocode(
                                place.getAddressLine(0) ?: query,
                                place.latitude,
                                place.longitude,
                                place.postalCode,
                                place.locality
                            )
                        } ?: emptyList()
                } catch (e: Exception) {
                    emptyList()
                }
            }
            places.value = found
        }
    }

    companion object {
        private const val SEARCH_DELAY_MS = 400L
        private const val MAX_RESULTS = 10
    }
}
