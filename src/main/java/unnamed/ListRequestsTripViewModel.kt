package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Pages through the trips requested on one intercity route. Page 1 replaces the list, later pages
 * are appended.
 */
class ListRequestsTripViewModel @Inject constructor() : AppViewModel() {

    private val tripsData = MutableLiveData<List<Trip>>()
    private val trips = ArrayList<Trip>()

    fun getTripsData(): MutableLiveData<List<Trip>> = tripsData

    val is24Hour: Boolean
        get() = repository.is24HourFormat()

    fun loadTrips(page: Int, pageSize: Int, route: ScheduleItem) {
        val routeId = route.routeId ?: return
        val routeNumber = route.routeNumber ?: 1
        viewModelScope.launch {
            try {
                val result = repository.getListTripsOfRoute(page, pageSize, routeId, routeNumber)
                if (page == 1) trips.clear()
                trips.addAll(result)
                tripsData.value = ArrayList(trips)
            } catch (e: Throwable) {
                showError(e)
                // Still answers, so the list stops refreshing.
                tripsData.value = ArrayList(trips)
            }
        }
    }
}
