package unnamed

import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Backs the marketplace booking detail: accepting the booking, its flight status, the route
 * from the driver to the pickup, and the fleet's display settings.
 */
class MarketPlaceDetailViewModel @Inject constructor() : AppViewModel() {

    private val acceptState = MutableLiveData<ApiResponse2>()
    private val flightInfoState = MutableLiveData<FlightInfo>()
    private val directionState = MutableLiveData<DirectionRoute>()

    /** The answer to [acceptBook]. */
    fun acceptResult(): LiveData<ApiResponse2> = acceptState

    /** The flight status asked for by [getFlightInfo]. */
    fun flightInfoResult(): LiveData<FlightInfo> = flightInfoState

    /** The route asked for by [getDirection]. */
    fun directionResult(): LiveData<DirectionRoute> = directionState

    val fleetName: String? get() = repository.getFleetName()

    /** Beyond this distance (metres) the driver is warned before accepting; null for no limit. */
    fun acceptDistanceLimit(): Double? = repository.getAcceptDistanceLimit()

    fun use24HourFormat(): Boolean = repository.is24Format()

    fun distanceUnit(): String? = repository.getDistanceUnit()

    fun notifyType(): Any? = repository.getNotifyType()

    /** Whether the map prefers Google's provider. */
    fun mapProvider(): Boolean = !repository.isOffline()

    fun isHidePaymentMethod(): Boolean = repository.isHidePayment()

    fun locationDisplayMode(): Int = repository.getAddressParts()

    fun isShowTotalWithoutPromo(): Boolean = repository.isShowTotalWithoutPromo()

    fun isShowEta(vehicleType: String?): Boolean = repository.isEnabled(vehicleType)

    /** Accepts the marketplace booking [book] at [location]; the answer arrives on [acceptResult]. */
    fun acceptBook(book: Book, location: Location) {
        val queries = HashMap<String, Any>()
        queries["bookId"] = book.bookId ?: ""
        // Geo is sent longitude first, then latitude.
        queries["geo"] = listOf(location.longitude, location.latitude)
        showLoading()
        viewModelScope.launch {
            val response = try {
                withContext(Dispatchers.IO) { repository.acceptBooking(queries) }
            } catch (e: Throwable) {
                showError(e)
                null
            }
            hideLoading()
            // A failed request posts no answer: the error shows instead.
            if (response != null) acceptState.value = response
        }
    }

    /** Asks for the status of a flight; the answer arrives on [flightInfoResult]. */
    fun getFlightInfo(ident: String?, departureTime: Long?, faFlightId: String?) {
        if (ident.isNullOrEmpty()) return
        requestFlightInfo(ident, departureTime, faFlightId, flightInfoState)
    }

    /** The driving route from [origin] to [destination] ("lat,lng"); it arrives on [directionResult]. */
    fun getDirection(context: Context, origin: String, destination: String?) {
        if (destination.isNullOrEmpty()) return
        viewModelScope.launch {
            val route = try {
                getApiClient(context).getDirections(origin, destination, false, repository.getTravelMode() ?: "driving")
            } catch (e: Throwable) {
                null
            }
            if (route is DirectionRoute) directionState.value = route
        }
    }
}
