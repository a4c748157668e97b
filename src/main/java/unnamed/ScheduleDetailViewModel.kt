/*
 * Backs a trip-detail screen. Each action launches a request with launchRequest on viewModelScope
 * and publishes the outcome to an ObservableData field that the UI observes, usually as a
 * result/error pair. ApiError failures go to the matching error field, and any other failure only
 * calls clearError. The many small getters read values directly from the repository, with no
 * request.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONObject

class ScheduleDetailViewModel @Inject constructor() : AppViewModel() {

    val tripDetail: ObservableData<Trip> = ObservableData()
    val startTripResult: ObservableData<ConfirmedBook> = ObservableData()
    val startTripError: ObservableData<ApiError> = ObservableData()
    val routeResult: ObservableData<DirectionRoute> = ObservableData()
    val stopList: ObservableData<ArrayList<String>> = ObservableData()
    val contactInfo: ObservableData<ContactInfo> = ObservableData()
    val acceptTripResult: ObservableData<Trip> = ObservableData()
    val acceptTripError: ObservableData<ApiError> = ObservableData()

    /**
     * The trip id is sent as a single-entry map. A successful response is published unchanged to
     * acceptTripResult.
     */
    fun acceptTrip(tripId: String) {
        val request = HashMap<String, Any>()
        request["tripId"] = tripId

        viewModelScope.launchRequest({
            repository.fetchQuote(request)
        }, {
            acceptTripResult.setValue(it)
        }, onError = {
            if (it is ApiError)
                acceptTripError.setValue(it)
            else
                clearError()
        })
    }

    fun setContactInfo(phone: String, name: String?, email: String?) {
        contactInfo.setValue(ContactInfo(phone, name, email))
    }

    /**
     * Only phone is mutable and nullable, even though setContactInfo always supplies a non-null
     * phone.
     */
    class ContactInfo(var phone: String?, val name: String?, val email: String?)

    /**
     * The start point and waypoints are passed with repository.registrationId. The result is
     * dispatched by type. A RouteError with code 1 drops the stored API client and calls
     * fetchMapToken, any other code only clears the error, and the route is not retried here.
     * Results of any other type are ignored.
     */
    fun displayRoute(context: Context, start: String, end: Array<String>) {
        viewModelScope.launchRequest({
            getApiClient(context).getDirectionsWithWaypoints(start, end, true, repository.registrationId)
        }, {
            if (it is DirectionRoute) {
                routeResult.setValue(it)
            } else if (it is RouteError) {
                if (it.code == 1) {
                    setApiClient(null)
                    fetchMapToken()
                } else {
                    clearError()
                }
            }
        })
    }

    fun getStops(id: String): List<Book> {
        return repository.getTripsByBook(id)
    }

    /**
     * The published list holds at most one entry: repository.code when it is non-empty. Otherwise
     * an empty list is still published.
     */
    fun fetchStopList() {
        val stopList = ArrayList<String>()

        val destinationAddress = repository.code
        if (!destinationAddress.isNullOrEmpty()) {
            stopList.add(destinationAddress)
        }

        this.stopList.setValue(stopList)
    }

    fun getTrip(id: String): Trip {
        // This throws NullPointerException if the repository has no trip for the id.
        return repository.getTrip(id)!!
    }

    /**
     * On success, cancelTrip is called with the trip's id before the fetched trip is saved and
     * published. Any failure clears both the error and tripDetail.
     */
    fun fetchTripDetail(id: String) {
        viewModelScope.launchRequest({
            repository.fetchTrip(id)
        }, {
            repository.cancelTrip(it.tripId!!)
            repository.saveTripItem(it)
            tripDetail.setValue(it)
        }, onError = {
            clearError()
            tripDetail.clear()
        })
    }

    fun hasActiveTrip(): Boolean {
        return repository.isDirectional
    }

    fun getTripCount(): Int {
        return repository.maxCount
    }

    fun getTripStatus(): String {
        return repository.rawName
    }

    fun isCancellable(): Boolean {
        // This is true exactly when repository.isGranted(true) is false.
        return !repository.isGranted(true)
    }

    fun isCompleted(): Boolean {
        return repository.isFull
    }

    fun isOptionEnabled(): Boolean {
        return repository.isOptionEnabled
    }

    /** The fleet's distance unit ("km" or "mi"). */
    fun getPickupAddress(): String {
        // A null value becomes an empty string.
        return repository.getDistanceUnit() ?: ""
    }

    fun getDropoffAddress(): String {
        return repository.identifier
    }

    fun getCustomerName(): String {
        return repository.photo
    }

    fun getFareText(): String {
        // Only the first currency option is formatted, from its ISO code and value. A null or
        // empty list gives "".
        val currencyOptions = repository.currencyOptions
        if (currencyOptions != null && currencyOptions.isNotEmpty()) {
            return CurrencyFormatter.format(currencyOptions[0].currencyISO, currencyOptions[0].value)
        }
        return ""
    }

    fun isPaid(): Boolean {
        return repository.isCanceled
    }

    fun isReturnTrip(): Boolean {
        return repository.isVerified
    }

    fun isSharedRide(): Boolean {
        return repository.isEligible
    }

    fun hasPendingRequest(): Boolean {
        return repository.isClosed
    }

    fun isAirportTrip(): Boolean {
        return repository.isReachable
    }

    /** The driver must pass the face-mask check before starting a trip. */
    fun isFaceMaskRequired(): Boolean = repository.isFaceMaskRequired()

    /**
     * Response code 1 means success. The trip's index is set to 3 and its status to STARTED before
     * startTripResult is published, so observers see the updated repository. Any other code
     * publishes the response's info to startTripError.
     */
    fun startTrip(tripId: String) {
        val reqBody = JSONObject()
        reqBody.put("tripId", tripId)

        viewModelScope.launchRequest({
            repository.sendAddress(reqBody)
        }, { it1 ->
            if (it1.code != 1) {
                startTripError.setValue(it1.info)
            } else {
                repository.updateTripIndex(tripId, 3)
                repository.setTripStatus(tripId, Trip.TripStatus.STARTED)
                startTripResult.setValue(it1)
            }
        }, onError = {
            if (it is ApiError)
                startTripError.setValue(it)
            else
                clearError()
        })
    }
}
