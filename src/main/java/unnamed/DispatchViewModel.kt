package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import javax.inject.Inject

/**
 * The main screen's view model (tabs, bottom bar, banners, on/off duty, profile completion). It
 * is the home/trips view model with what the main screen adds on top.
 */
class DispatchViewModel @Inject constructor() : MainViewModel() {

    private var activity: Activity? = null
    private val busyState = MutableLiveData<Boolean>()
    private val refreshState = MutableLiveData<Boolean>()
    private val tripFilter = MutableLiveData<String>()
    private var profileStatus: String? = null

    /** Keeps the screen for actions that open other screens (e.g. the profile update page). */
    fun attach(activity: Activity) {
        this.activity = activity
    }

    override fun onCleared() {
        activity = null
        super.onCleared()
    }

    // ---- trips ----

    /** The intercity trip in progress, if any. */
    val currentCar: IntercityTrip?
        get() = getCurrentTrip()

    val bookingList: List<Book>
        get() = getBooks()

    fun getBooksByStatus(tripId: String?, status: Trip.TripStatus?): List<Book> =
        if (status == null) emptyList() else getBookingsByStatus(tripId, status)

    fun getActiveTrip(): ActiveTrip? = repository.getActiveTrip()

    fun getBookingsState(): LiveData2<TripsResponse> = bookingsStateCurrent

    fun getIntercityMainState(): LiveData2<ScheduleResponse> = intercityMainState3

    fun getBusyState(): LiveData<Boolean> = busyState

    fun getRefreshState(): LiveData<Boolean> = refreshState

    fun getFilterState(): LiveData2<CurrentMarketFilter> = currentFilterState

    /** Asks the server for the driver's bookings and intercity news again (pages fill from their states). */
    fun requestBookingData() {
        if (isIntercityEnabled()) checkIntercityInMain()
        busyState.value = true
        getBooking(0, 20, true)
        refreshState.value = true
        busyState.value = false
    }

    /** Shows the trips of the given filter ("inProgress", ...) on the trips tab. */
    fun setTripFilter(filter: String) {
        tripFilter.value = filter
        refreshState.value = true
    }

    val tripBadgeCount: Int
        get() = repository.getTripBadgeCount()

    val offerBadgeCount: Int
        get() = repository.getOfferBadgeCount()

    val driverQueueCount: Int
        get() = getQueueCount()

    fun getStopTime(): Int = repository.getStopTime()

    fun getServices(): List<ServiceOption> = getAdditionalServices()

    /** The intercity page (with its Request and Preferred pages) is the fleet's intercity service. */
    fun isFilterActive(): Boolean = isIntercityEnabled()

    fun isAutoCancelEnabled(): Boolean = repository.isAutoCancelEnabled()

    fun isInsurance(): Boolean = repository.isMarketplaceEnabled()

    fun isCountryLoaded(): Boolean = isIntercityEnabled()

    fun isLocationOn(): Boolean = isIntercityEnabled()

    /** Tells the server a booking reached the driver, with where the driver was. */
    fun notifyReceived(booking: Booking, bookFrom: String?, location: Location?, isMarketplace: Boolean) {
        if (isMarketplace) receivedMP(booking, bookFrom, location) else received(booking, bookFrom, location, false)
    }

    // ---- settings ----

    /** "map" when the home tab opens on the map. */
    val driverId: String
        get() = repository.getDefaultView() ?: ""

    val isIntercityEnabled: Boolean
        @JvmName("intercityEnabledFlag") get() = isIntercityEnabled()

    val isMapEnabled: Boolean
        get() = repository.isMapEnabled()

    val isMeterEnabled: Boolean
        get() = repository.isMeterEnabled()

    /** The driver must change the password given by the fleet before working. */
    val isFastMode: Boolean
        get() = repository.isPasswordChangeRequired()

    val countryIso: String?
        get() = repository.getLanguage()

    val bookingUrl: String?
        get() = repository.localSource.getSignUpUrl()

    fun shouldAskPermissionSetting(): Boolean = repository.shouldAskPermissionSetting()

    fun shouldAskBackgroundSetting(): Boolean = repository.shouldAskBackgroundSetting()

    fun isFaceMaskRequired(): Boolean = repository.isFaceMaskRequired()

    /** 1 on duty, anything else off duty. */
    fun getBookStatus(): Int = if (isOnline()) 1 else 0

    fun getDriverSetting(location: Location): LiveData<SettingModel.DriverSetting?> = liveData {
        val setting = ViewUtils.safeApiCall { repository.getDriverSetting(location) }
        emit(setting?.driverSetting)
    }

    // ---- off duty record ----

    val bookingData: BookOffRecord?
        get() = repository.getBookOffRecord()

    fun saveBookOffRecord(record: BookOffRecord?) {
        repository.saveBookOffRecord(record)
    }

    // ---- profile ----

    fun setProfileStatus(status: String) {
        profileStatus = status
    }

    fun getProfileStatus(): String? = profileStatus

    fun isProfileCheckSkipped(): Boolean = isProfileOk()

    /** Opens the fleet's profile page in the main screen's web view. */
    fun openProfileUpdate() {
        setPromoTrue()
    }

    val promo: LiveData<Boolean>
        get() = promoRequest

    /** Logs in again with the stored account so the profile is read anew. */
    fun reloadProfile(context: Context) {
        loginWithVerifyCode(context)
    }

    // ---- banners and inbox ----

    val banners: LiveData2<List<Banner>>
        get() = bannerListState

    fun loadBanners(type: Banner.Type, location: Location?) {
        getBanners(type, location)
    }

    val inboxUnread: LiveData<UnreadResponse?>
        @JvmName("inboxUnreadState") get() = getInboxUnread()
}
