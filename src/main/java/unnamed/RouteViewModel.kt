package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Preferred routes: step 0 searches routes between a departure and an arrival zone, step 1 creates
 * a preferred trip on the selected route.
 */
class RouteViewModel @Inject constructor() : AppViewModel() {

    val step = MutableLiveData<Int>()
    val routesLiveData = MutableLiveData<List<RouteModel>?>()
    val zoneLiveData = MutableLiveData<ZoneInfo?>()
    val routeInfo = MutableLiveData<RouteModel?>()
    val offerResponse = MutableLiveData<OfferResponse>()
    val limitError = MutableLiveData<String?>()

    /** The route picked in the search list. */
    var scheduleItem: RouteModel? = null

    private var departure = ""
    private var arrival = ""

    val distanceUnit: String?
        get() = repository.getDistanceUnit()

    val maxDays: Int
        get() = repository.getIntercityDayCount()

    val minSeats: Int
        get() = repository.getPreferredMinSeats()

    /** Length in minutes of one time slot; null when the fleet sets none. */
    val intervalMinutes: Int?
        get() = repository.getPreferredInterval()

    fun is24Hour(): Boolean = repository.is24HourFormat()

    /** Start and end of the day's time range, as "HH:mm". */
    fun getTimeRange(): Pair<String?, String?> =
        Pair(repository.getPreferredTimeFrom(), repository.getPreferredTimeTo())

    /** The last searched texts, or null before any search. */
    fun getSavedAddresses(): Pair<String, String>? {
        if (departure.isEmpty() && arrival.isEmpty()) return null
        return Pair(departure, arrival)
    }

    fun search(departure: String, arrival: String) {
        this.departure = departure
        this.arrival = arrival
        viewModelScope.launch {
            try {
                routesLiveData.value = repository.searchRoute(departure.trim(), arrival.trim())
            } catch (e: Throwable) {
                routesLiveData.value = null
                showError(e)
            }
        }
    }

    /** geo is "longitude,latitude". */
    fun lookupZone(geo: String) {
        viewModelScope.launch {
            try {
                zoneLiveData.value = repository.getIntercityZoneName(geo)
            } catch (e: Throwable) {
                zoneLiveData.value = null
            }
        }
    }

    fun selectRoute(route: RouteModel) {
        scheduleItem = route
        routeInfo.value = route
        step.value = 1
    }

    fun navigateBack() {
        step.value = 0
    }

    fun createRoute(formattedDate: String, seatCount: Int, routeId: String, routeNumber: Int, selectedDate: String) {
        val data = HashMap<String, Any>()
        data["routeId"] = routeId
        data["routeNumber"] = routeNumber
        data["departureDate"] = selectedDate
        data["departureTime"] = formattedDate
        data["seats"] = seatCount
        data["tripType"] = "preferred"
        showLoading()
        viewModelScope.launch {
            try {
                offerResponse.value = repository.offerTrip(data)
            } catch (e: Throwable) {
                if (e is ApiError) limitError.value = e.code.ifEmpty { e.error } else showError(e)
            } finally {
                hideLoading()
            }
        }
    }
}
