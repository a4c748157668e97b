package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Loads an intercity route with its schedules and offers seats on it for a chosen date and time.
 */
class OfferViewModel @Inject constructor() : AppViewModel() {

    val routeLiveData = MutableLiveData<RouteModel?>()
    val offerResponseLiveData = MutableLiveData<OfferResponse>()

    /** Error code of a refused offer, e.g. "LimitPerDay". */
    val errorLiveData = MutableLiveData<String?>()

    val distanceUnit: String?
        get() = repository.getDistanceUnit()

    /** Days after today shown in the date strip. */
    val dayCount: Int
        get() = repository.getIntercityDayCount()

    /** Price of one seat in the direction being offered, in its first currency. */
    val basePrice: CreditWallet?
        get() {
            val route = routeLiveData.value ?: return null
            val setting = if (route.routeNumber == 1) route.routeOneSetting else route.routeTwoSetting
            return setting?.pricePerSeat?.firstOrNull()
        }

    val isSeatsShown: Boolean
        get() = repository.isIntercitySeatsShown()

    fun loadRoute(routeInfo: ScheduleItem) {
        val routeId = routeInfo.routeId ?: return
        val routeNumber = routeInfo.routeNumber ?: 1
        showLoading()
        viewModelScope.launch {
            try {
                routeLiveData.value = repository.getRouteDetail(routeId, routeNumber, "offer")
            } catch (e: Throwable) {
                showError(e)
            } finally {
                hideLoading()
            }
        }
    }

    fun offer(routeId: String, routeNumber: Int, departureDate: String, departureTime: String) {
        val data = HashMap<String, Any>()
        data["routeId"] = routeId
        data["routeNumber"] = routeNumber
        data["departureDate"] = departureDate
        data["departureTime"] = departureTime
        showLoading()
        viewModelScope.launch {
            try {
                offerResponseLiveData.value = repository.offerTrip(data)
            } catch (e: Throwable) {
                // A refused offer comes back as an ApiError carrying the reason code.
                if (e is ApiError) errorLiveData.value = e.code.ifEmpty { e.error } else showError(e)
            } finally {
                hideLoading()
            }
        }
    }
}
