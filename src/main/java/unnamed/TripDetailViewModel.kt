package unnamed

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Backs the reservation detail screen: the fleet's display settings for the booking, the
 * passenger's phones, flight information, and starting or cancelling the reserved trip.
 */
class TripDetailViewModel @Inject constructor() : AppViewModel() {

    /** The answer to [startTrip]. */
    val jobStartResponse = MutableLiveData<JobStartResponse>()

    /** The live flight status asked for by [getFlightInfo]. */
    val flightInfo = MutableLiveData<FlightInfo>()

    /** The phone numbers to call the passenger on; the first one becomes [passengerPhone]. */
    val passengerPhones: LiveData<ArrayList<String>?> = liveData {
        val phones = ArrayList<String>()
        val phone = repository.getPhoneNumber()
        if (!phone.isNullOrEmpty()) phones.add(phone)
        passengerPhone = phones.firstOrNull()
        emit(phones)
    }

    fun findBook(bookId: String?): Book? = repository.getBook(bookId)

    val isPromoHidden: Boolean get() = repository.isPromoHidden()
    val isTooltipEnabled: Boolean get() = repository.isTooltipEnabled()
    val isDocumentRequired: Boolean get() = repository.isDocumentRequired()
    val cancelWOD: Boolean get() = repository.isCancelWOD()
    val isVoipEnabled: Boolean get() = repository.isVoipEnabled()
    val isVoipMode: Boolean get() = repository.isVoipMode()
    val isVoipAvailable: Boolean get() = repository.isVoipAvailable()
    val isUserSlider: Boolean get() = repository.isUserSlider()
    val isHidePayment: Boolean get() = repository.isHidePayment()
    val isFaceMaskRequired: Boolean get() = repository.isFaceMaskRequired()
    val isDisplayMode: Boolean get() = repository.isOffline()
    val isBalanceEnabled: Boolean get() = repository.isBalanceEnabled()
    val isSupportAvailable: Boolean get() = !repository.getSupportPhone().isNullOrEmpty()
    val timeFormat: Int get() = repository.getAddressParts()
    val founderUrl: String? get() = repository.getFounderUrl()
    val avatarBaseUrl: String? get() = repository.getAvatarBaseUrl()
    val mapToken: String? get() = repository.getMapToken()
    val supportPhone: String? get() = repository.getSupportPhone()
    val supportTitle: String? get() = repository.getSupportTitle()

    /** The passenger's phone: the first of [passengerPhones] when known. */
    var passengerPhone: String? = null
        private set

    fun clearPassengerPhone() {
        passengerPhone = null
    }

    /** Asks the server for the latest state of [bookId]. */
    fun refreshBook(bookId: String) {
        repository.refreshBook(bookId)
    }

    fun showTotalWithoutPromo(): Boolean = repository.isShowTotalWithoutPromo()

    fun isVehicleHidden(vehicleType: String?): Boolean = repository.isSupported(vehicleType)

    fun isVehicleShown(vehicleType: String?): Boolean = repository.isAllowed(vehicleType)

    fun isVehicleBalanceShown(vehicleType: String?): Boolean = repository.isEnabled(vehicleType)

    fun isVehicleFareShown(vehicleType: String?): Boolean = repository.isEnabled(vehicleType)

    /** Asks for the status of a flight; the answer arrives on [flightInfo]. */
    fun getFlightInfo(ident: String?, departureTime: Long?, faFlightId: String?) {
        requestFlightInfo(ident, departureTime, faFlightId, flightInfo)
    }

    /** Starts the reserved trip [bookId] at [location]; the answer arrives on [jobStartResponse]. */
    fun startTrip(bookId: String, location: Location) {
        val queries = JSONObject()
        queries.put("bookId", bookId)
        queries.put("geo", JSONArray().put(location.longitude).put(location.latitude))
        showLoading()
        viewModelScope.launch {
            val response = try {
                withContext(Dispatchers.IO) { repository.sendNotification(queries) }
            } catch (e: Throwable) {
                null
            }
            hideLoading()
            // Started: the reservation becomes the trip in progress that the trip page opens (as DeliveryViewModel.startJob).
            if (response?.returnCode == 1) repository.setBookStatus(bookId, Book.BOOKED)
            // A failed request reads as code 0, which the screen shows as the cancel-job error.
            jobStartResponse.value = response ?: JobStartResponse()
        }
    }

    /** Cancels the reservation [bookId]; the pricing type picks the cancel request. */
    fun cancelBook(bookId: String, pricingType: Int?) {
        val queries = JSONObject()
        queries.put("bookId", bookId)
        showLoading()
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    if (pricingType == 1) repository.fetchVersions(queries) else repository.fetchConfig(queries)
                }
            } catch (e: Throwable) {
                showError(e)
            }
            hideLoading()
        }
    }
}
