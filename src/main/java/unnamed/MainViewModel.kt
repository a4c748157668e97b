/*
 * Backs the driver's main screen by keeping LiveData holders for the shown page, queue, bookings,
 * banners, passenger locations, intercity checks, wallet refresh and the country picker, and by
 * forwarding most queries and settings to repository. Requests follow three patterns. liveData
 * builders call safeApiCall and emit a result; a null result leads to clearError and usually no
 * emission. trCheck calls on viewModelScope write a state holder from the response or clear it.
 * Reports to the server are fire-and-forget trCheck calls on a fresh IO scope. showLoading and
 * hideLoading bracket most requests, and createBooking reads the country chosen through
 * setSelectedCountry to tag the passenger's phone number.
 */
package unnamed

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.VisibleRegion
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.ui.main.MainActivity
import com.mivitra.coastcabdriver.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.huawei.hms.maps.model.VisibleRegion as HuaweiVisibleRegion
import com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion as TencentVisibleRegion

/**
 * Holds the main screen's LiveData states. Most reads and writes pass straight to repository.
 */
open class MainViewModel @Inject constructor() : AppViewModel() {
	
	/**
	 * The page number the main screen shows. Only the setScreenState setters write it, with values
	 * 1 to 10, and screenStateLiveData exposes it.
	 */
	private val screenState = LiveData2<Int>()
	/**
	 * Only setGroupOne writes this, and always the value 1.
	 */
	private val queueState = LiveData2<Int>()
    /**
     * getBanners records the requested type here before deciding whether to fetch, and again on
     * success. bannerTypeValue therefore reports the last requested type even when no banners were
     * loaded.
     */
    private var bannerType: Banner.Type? = null
    private val bookingsState = LiveData2<TripsResponse>()
    private val bannersState = LiveData2<List<Banner>>()
    private val paxLocationState = LiveData2<PaxLocation>()
    private val intercityMainState = LiveData2<ScheduleResponse>()
    private val intercityListState = LiveData2<ScheduleResponse>()
    private val checkScheduledState = LiveData2<Boolean>()
    private val checkRequestedState = LiveData2<Boolean>()
    /**
     * Set to true by setCheckScheduled or setCheckRequested when a flag is raised, and exposed as
     * loadingState2. Clearing either flag does not reset it; only setLoadingVisible(false) does.
     */
    private val loadingState3 = LiveData2 <Boolean>()
    private val walletRefreshState = LiveData2<Boolean>()
    private val intercityRefreshState = LiveData2<Boolean>()
    private val bannerVisibleState = LiveData2<Boolean>()
    private val currentFilter = LiveData2<CurrentMarketFilter>()
    /**
     * The shared library instance, handed to Country.getAll when the country list is built.
     */
    private val phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()
    /**
     * The full country list. loadCountries replaces it on the main thread, and filterCountries
     * reads it to publish subsets through filteredCountries.
     */
    private val countries = ArrayList<Country>()
    private val filteredCountries =  LiveData2<List<Country>>()
	/**
	 * The country picked by the user. createBooking reads its ISO code for the passenger phone,
	 * and initCountries treats a set value as a sign that loading is not needed.
	 */
	private val selectedCountry =  LiveData2<Country>()
    /**
     * Holds only ids whose bookmark is on, because setBookMarked removes an id when it is
     * unchecked. It lives in memory, so bookmarks last only as long as this view model.
     */
    private val pageCheckedMap = HashMap<String, Boolean>()
	
	fun setIntercityRefresh() {
        intercityRefreshState.value = true
    }
	
	fun setScreenStateSix() {
        screenState.value = 6
    }
	
	fun setScreenStateSeven() {
        screenState.value = 7
    }
	
	val maxCount: Int
        get() = repository.getMaxCount()

    /**
     * A missing id yields null, and the comparison with true turns that into false.
     */
    fun isBookMarked(bookId: String): Boolean {
        return pageCheckedMap[bookId] == true
    }
	
	fun setScreenStateEight() {
        screenState.value = 8
    }
	
	val bannerAgainState: LiveData2<Boolean>
        get() = bannerVisibleState
	
	fun setScreenStateNine() {
        screenState.value = 9
    }
	
	fun setScreenStateTen() {
        screenState.value = 10
    }

    /**
     * Runs the repository directions call when the LiveData is first observed and emits its result
     * once.
     */
    fun getBookingRoute(book: Book, location: Location, lacLong: List<String>?): LiveData<BookResponse> = liveData {
        val result = repository.getDirectionsBook(book, location, lacLong)
        emit(result)
    }
    
    fun isZoneAllowed(zoneName: String?): Boolean = repository.isAllowedName(zoneName)
	
	fun setScreenStateFive() {
        screenState.value = 5
    }
	
	/**
	 * Emits null for an unregistered user so observers can hide the badge. A failed refresh makes
	 * safeApiCall return null, and then nothing is emitted, so the last shown count stays.
	 */
	fun getInboxUnread(): LiveData<UnreadResponse?> = liveData {
        if (!repository.isRegistered()) {
            emit(null)
            return@liveData
        }
        val response: UnreadResponse? = safeApiCall { repository.refreshUnread() }
        if (response != null) emit(response)
    }
	
	fun setScreenStateFour() {
        screenState.value = 4
    }

    fun setScreenStateOne() {
        screenState.value = 1
    }

    fun setScreenStateTwo() {
        screenState.value = 2
    }

    fun setAppSetting(setting: AppSetting) {
        repository.setAppSetting(setting)
    }

    val isNotExpired: Boolean
		get() = !repository.isEnabledFlag(false)
	
	fun setScreenStateThree() {
        screenState.value = 3
    }

    val screenStateLiveData: LiveData2<Int>
        get() = screenState
	
	/**
	 * Combines a display cap and a cooldown from the preferences. The cooldown is converted to
	 * milliseconds: displayBannerAgainAfter 5 with type "min" gives 300000, and with any other
	 * type gives 5000. With no preferences, stopAt and delay are both 0, so a banner shows only
	 * while the stored count is at most 0.
	 */
	fun shouldShowBanner(type: Banner.Type?): Boolean {
        val bannerSetting = repository.getPreferences()
        val stopAt = bannerSetting?.stopDisplayBannerAfter ?: 0
        // "min" means the interval is in minutes, otherwise in seconds
        val delay = if (bannerSetting?.displayBannerAgainAfterType == "min") {
            bannerSetting!!.displayBannerAgainAfter!!.toLong() * 60000
        } else {
            (bannerSetting?.displayBannerAgainAfter ?: 0).toLong() * 1000
        }
        // A banner is due only when its count has not passed stopAt and at least delay
        // milliseconds have gone by since it was last shown. A null type never shows.
        return when (type) {
            Banner.Type.HOME ->
                 stopAt >= AppActivity2.getHomeCount() && System.currentTimeMillis() - AppActivity2.getHomeTime() >= delay
            Banner.Type.OTHER ->
                stopAt >= AppActivity2.getOtherCount() && System.currentTimeMillis() - AppActivity2.getOtherTime() >= delay
            else -> false
        }
    }

    fun getMarketplaceList(
        location: Location,
        time: Pair<String, String>,
        zones: List<String>,
        mCurrentSetting: CurrentMarketFilter
    ): LiveData<MarketplaceListResponse> = liveData {
        emit(repository.getMarketplaceList(location, time, zones, mCurrentSetting))
    }

    fun setAdditionalServices(addls: ArrayList<ServiceOption>) {
        repository.setAdditionalServices(addls)
    }

    fun getBooksById(id: String): List<Book> {
        return repository.getBooksById(id)
    }

    /**
     * Shows loading, asks for the queues near the given position and emits the list. On failure it
     * calls clearError and emits nothing, so observers keep their previous list.
     */
    fun getListQueue(location: Location): LiveData<ArrayList<IdNamePair>> = liveData {
        showLoading()
        val requestBody = BankInfoRequest.queueListQuery(repository.getFleetId(), location.latitude, location.longitude)
        val response: ArrayList<IdNamePair>? = safeApiCall { repository.getListQueue(requestBody) }
        hideLoading()
        if (response == null) {
            clearError()
        } else {
            emit(response)
        }
    }

    fun setCurrency(currency: Currency) {
        repository.setCurrency(currency)
    }

    /**
     * Resets the stored login, then replays the saved credentials with verifyCode set to "1". It
     * does nothing after the reset when no login info is stored, and it ignores the login
     * callback.
     */
    @Throws(JSONException::class)
    fun loginWithVerifyCode(context: Context) {
        repository.resetLogin(context)
        val loginInfo = repository.getLoginInfo() ?: return
        // The flag passed to getUserLogin is true only for login type 1.
        val userLogin = loginInfo.getUserLogin(repository.getLoginType() == 1, context)
        userLogin.put("verifyCode", "1")
        repository.login(userLogin) { }
    }

    /**
     * Unlike getListQueue, this emits null after a failed call, so observers must handle a null
     * list.
     */
    fun getListRoute(page: Int, type: String?): LiveData<List<ScheduleItem>?> = liveData {
        val response: List<ScheduleItem>? = safeApiCall { repository.getListRoute(page, type) }
        if (response == null) clearError()
        emit(response)
    }

    fun setCurrentFilter(currentFilter: CurrentMarketFilter) {
        this.currentFilter.value = currentFilter
    }

    /**
     * The body carries only bookId; the action is passed separately to the repository. Failures
     * are routed to clearError.
     */
    fun sendBookingAction(bookId: String, action: Int) {
        val queries = JSONObject()
        queries.put("bookId", bookId)
        showLoading()
        trCheck(viewModelScope, {
            repository.sendBookingAction(queries, action)
        }, null, null, {
            clearError()
        })
    }

    val zones: ArrayList<String>
        get() = repository.getZonesList()

    fun setZones(zones: ArrayList<String>) {
        repository.setZones(zones)
    }

    fun getTripDetail(tripId: String): LiveData<TripDetailResponse> = liveData {
        emit(repository.getTripDetail(tripId))
    }

    fun setQueueCount(count: Int) {
        repository.setQueueCount(count)
    }

    /**
     * Maps the server's answer to a UI code. A result of 1 becomes the new status: 1 when going
     * online (checked), 2 when going offline. Results 2 and 3 emit 3 and 5, any other number emits
     * 4, and a failed call emits nothing. For example, checked=false with result 1 stores and
     * emits 2.
     */
    fun changeStatus(checked: Boolean, mins: Int): LiveData<Int> = liveData {
        showLoading()
        val result: Int? = safeApiCall { repository.changeStatus(checked, mins) }
        hideLoading()
        when (result) {
            1 -> {
                val status = if (checked) 1 else 2
                // Going offline clears the busy flag unless busy is locked, so a locked busy state
                // survives the status change.
                if (status == 2 && !repository.isBusyLocked()) {
                    repository.setBusy(false)
                }
                repository.setStatus(status)
                emit(status)
            }

            2 -> emit(3)
            3 -> emit(5)
            null -> clearError()
            else -> emit(4)
        }
    }

    fun getLocationSetting(location: Location): LiveData<FleetSetting.LocationSetting> = liveData {
        emit(repository.getLocationSetting(location))
    }

    fun setStatusText(status: String) {
        repository.setStatusText(status)
    }

    /**
     * Emits null when balance checks are off, which lets observers skip the check. When the wallet
     * is off, it returns without emitting, so observers receive no value at all.
     */
    fun checkBalance(location: LatLng): LiveData<BalanceResponse?> = liveData {
        if (!isBalanceCheckEnabled()) {
            emit(null)
            return@liveData
        }
        if (!repository.isWalletEnabled()) {
            return@liveData
        }
        val queries = JSONObject()
        // The position is sent longitude first, the GeoJSON order used for every geo array in this
        // class.
        val geo = JSONArray()
        geo.put(location.longitude)
        geo.put(location.latitude)
        queries.put("geo", geo)
        val response: BalanceResponse? = safeApiCall { repository.checkBalance(queries) }
        emit(response)
    }

    fun setServices(services: ArrayList<ServiceOption>) {
        repository.setServices(services)
    }

    fun setBookStatus(bookId: String, status: Int) {
        repository.setBookStatus(bookId, status)
    }

    fun setGpsOverride(enabled: Boolean) {
        repository.setGpsOverride(enabled)
    }

    /**
     * Collects an id for each listed third-party app found on the device and reports the list. An
     * empty list is still reported.
     */
    fun checkOtherApps(activity: Activity) {
        val queries = HashMap<String, Any>()
        val appIds = ArrayList<String>()
        if (InstalledApps.isMyCarInstalled(activity)) {
            appIds.add("mycar")
        }
        if (InstalledApps.isGrabInstalled(activity)) {
            appIds.add("grab")
        }
        if (InstalledApps.isJomRidesInstalled(activity)) {
            appIds.add("jomrides")
        }
        if (InstalledApps.isMulaInstalled(activity)) {
            appIds.add("mula")
        }
        if (InstalledApps.isMyGoInstalled(activity)) {
            appIds.add("mygo")
        }
        if (InstalledApps.isSaferInstalled(activity)) {
            appIds.add("safer")
        }
        if (InstalledApps.isInDriverInstalled(activity)) {
            appIds.add("indriver")
        }
        queries["appId"] = appIds
        // Runs on a new IO scope, not viewModelScope, so the report is not cancelled when the view
        // model is cleared.
        trCheck(
            CoroutineScope(Dispatchers.IO),
            {
                repository.reportOtherApps(queries)
            }, null, null, null
        )
    }

    /**
     * Geocodes the current position as a "lat,lng" string. On success it creates a car-hailing
     * booking through createBooking, which hides loading itself. On failure it hides loading and
     * lets handleRouteError emit a message.
     */
    fun getAddressToCarHailing(ctx: Context, location: Location, phone: String): LiveData<Any> = liveData {
        showLoading()
        val params = HashMap<String, Any>()
        params["origin"] = location.latitude.toString() + "," + location.longitude
        val result: RouteResponse = getApiClient(ctx).geoCoding(location.latitude.toString() + "," + location.longitude)
        if (result is GeocodeSuccess) {
            val address: Address = result.searchDetail
            createBooking(this, ctx, address, location, phone)
        } else {
            hideLoading()
            handleRouteError(this, result, ctx)
        }
    }

    /**
     * Emits a localized message for route error codes 1 to 3. Any other code, or a response that
     * is not a RouteError, emits nothing.
     */
    suspend fun handleRouteError(
        emitter: LiveDataScope<Any>,
        gt: RouteResponse?,
        context: Context
    ) {
        if (gt is RouteError) {
            when (gt.code) {
                1 -> {
                    // Code 1 drops the cached API client and requests a new map token, so the next
                    // geocoding call starts afresh.
                    setApiClient(null)
                    fetchMapToken()
                    val message: String = context.getString(R.string.error_server_unavailable)
                    emitter.emit(message)
                }

                2 -> {
                    // Error texts containing "2001" get the no-result message. Other texts are
                    // appended in brackets to the location error message.
                    val message: String =
                        if (gt.error.contains("2001")) context.getString(R.string.error_google_no_result) else context.getString(
                            R.string.error_google_location) + "(" + gt.error + ")"
                    emitter.emit(message)
                }

                3 -> {
                    emitter.emit(context.getString(R.string.error_server_unavailable) + "(1)")
                }
            }
        }
    }

    /**
     * Builds a booking whose pickup is the geocoded address tagged with the device position. It
     * adds the passenger phone when given, sends the booking, and emits either the created Book or
     * a message string, which is why the emitter is typed Any.
     */
    suspend fun createBooking(
        emitter1: LiveDataScope<Any>,
        context: Context,
        address: Address?,
        location: Location,
        phone: String
    ) {
        val b = Book()
        // The address stores its geo pair longitude first.
        address?.setGeoGps(doubleArrayOf(location.longitude, location.latitude))
        b.pickup = address
        val bookJson = JSONObject(b.toJson())
        // Every non-digit is removed, so "+60 12-345 678" becomes "6012345678". A phone with no
        // digits is left out of the request.
        val regEx = "[^0-9]".toRegex()
        val phoneEx = regEx.replace(phone, "")

        if (phoneEx.isNotEmpty()) {
            val country = selectedCountry.value?.mCountryISO
            val phoneObject = JSONObject()
            // With no country selected, the value is null, and Android's JSONObject then leaves
            // the key out, so only the number is sent.
            phoneObject.put("country", country)
            phoneObject.put("number", phoneEx)
            bookJson.put("phone", phoneObject)
        }

        // A failed call hides loading, clears the error and returns without emitting anything.
        val bookInfo: Book = safeApiCall { repository.createBooking(bookJson) }
            ?: run {
                hideLoading()
                clearError()
                return
            }

            hideLoading()
            when (bookInfo.code) {
                -1 -> {
                    val message = context.getString(R.string.error_car_hailing_off)
                    emitter1.emit(message)
                }

                // Code 1 means the booking was accepted. It is stored locally as a started trip
                // with status 4 and marked as coming from car hailing. The busy flag is cleared,
                // and a location update is sent under the new book id before the Book is emitted.
                1 -> {
                    bookInfo.fleetId = repository.getFleetId()
                    bookInfo.status = 4
                    bookInfo.isStartTrip = true
                    bookInfo.bookFrom = "Car-hailing"
                    bookInfo.createdTime = TimeFormatter2.formatDate(Date())
                    repository.setBusy(false)
                    repository.saveBook(bookInfo)
                    repository.updateLocation(location, bookInfo.bookId)
                    emitter1.emit(bookInfo)
                }

                2 -> {
                    val message = context.getString(R.string.error_car_hailing_not_available)
                    emitter1.emit(message)
                }

                3 -> {
                    val message = context.getString(R.string.error_car_hailing_out_zone)
                    emitter1.emit(message)
                }

                4 -> {
                    val message = context.getString(R.string.error_phone_number_invalid)
                    emitter1.emit(message)
                }

                else -> {
                    val message = context.getString(R.string.error_server_unavailable)
                    emitter1.emit(message)
                }
            }

    }

    /**
     * Emits the raw position string first, then 1 if the driver is no longer queued. A failed call
     * emits nothing.
     */
    fun getPosition(context: Context, location: Location?): LiveData<Any> = liveData {
        val requestBody =
            BankInfoRequest.positionQuery(repository.getQueueId(), location)
        val position: Any = safeApiCall { repository.getPosition(requestBody) } ?: return@liveData
        emit(position.toString())
        try {
            //	0/0/0/0 ==> FleetId/UserId/CarId/CityId => No in queue
            val infoArray = position.toString().split("/")
            // A first field of "0" marks the driver as out of the queue, so busy and the stored
            // queue info are reset. Otherwise, that first number is passed on as the current queue
            // position.
            if (infoArray[0] == "0") {
                //	reset some keys
                repository.setBusy(false)
                repository.setQueueInfo(null)
                emit(1)
            } else {
                // A first field that is not a number throws in toInt. The catch swallows it,
                // leaving only the string emission.
                updateQueueRange(context, infoArray[0].toInt())
            }
        } catch (e: Throwable) {
            // ignore
        }
    }

    fun isAcceptable(): Boolean = repository.isAcceptable()

    fun isBoundedOrExpanded(): Boolean = repository.isBoundedOrExpanded(getVehicleType())

    /**
     * tripId must not be null; the !! throws otherwise.
     */
    fun getBookingsByStatus(tripId: String?, tripStatus: Trip.TripStatus): List<Book> {
        return repository.getBooksByStatus(tripId!!, tripStatus)
    }

    fun getServicesList(): ArrayList<ServiceOption> {
        // A missing stored list becomes a new empty list.
        return repository.localSource.getServicesList() ?: ArrayList()
    }

    fun getAdditionalServices(): ArrayList<ServiceOption> {
        return repository.getAdditionalServices()
    }

    fun isGpsOn(): Boolean = repository.isGpsOn()

    fun isHome(): Boolean {
        return repository.isHome()
    }

    fun isMuted(): Boolean {
        return repository.isMuted()
    }

    fun isNightMode(): Boolean = repository.isNightMode(getVehicleType())

    fun isRouteReady(): Boolean {
        return repository.isRouteReady()
    }

    fun isSafeMode(): Boolean {
        return repository.isSafeMode()
    }

    fun isSettingOn(): Boolean = repository.isAutoAccept()

    /**
     * Asks for marketplace settings for the current vehicle type and position, then emits them
     * with every returned zone marked as current. A failed call goes to clearError without
     * emitting.
     */
    fun getSettingMarketplace(location: Location): LiveData<MarketplaceSetting> = liveData {
        showLoading()
        // With no vehicle info stored, an empty vehicle id is sent.
        val vehicleId = repository.getVehicleInfo()?.vehicleType ?: ""
        val requestBody = BankInfoRequest.marketplaceQuery(vehicleId, location)
        val setting: MarketplaceSetting? = safeApiCall { repository.getSettingMarketplace(requestBody) }
        if (setting == null) {
            clearError()
        } else {
            setting.zones?.value?.forEach {
                it.isCurrentZone = true
            }
            emit(setting)
            hideLoading()
        }
    }

    fun getNightMode(): Boolean {
        return repository.getNightMode()
    }

    fun isAccepted(): Boolean {
        return repository.isAccepted()
    }

    fun isOnline(): Boolean {
        return repository.isOnline()
    }

    fun isOnTrip(): Boolean {
        return repository.isOnTrip()
    }

    fun isAvailable(): Boolean {
        return repository.isAvailable()
    }

    fun isWalletEnabled(): Boolean {
        return repository.isWalletEnabled()
    }

    fun getLoginInfo() = repository.getLoginInfo()

    val isDirectional: Boolean
		get() = repository.isDirectional()
	
	val rangeLimit: Int
		get() = repository.getRangeLimit()
	
	val remainingVersion: Int
		get() = repository.getRemainingVersion()
	
	val roleCode: Int
		get() = repository.getRoleCode()

	/**
	 * Unchecking removes the id instead of storing false, so the map holds only ids that are
	 * bookmarked.
	 */
	fun setBookMarked(bookId: String, check: Boolean = false) {
        pageCheckedMap[bookId] = check
        if (!check) {
            pageCheckedMap.remove(bookId)
        }
    }

    fun getBookById(bookId: String): Book? {
        return repository.getBookById(bookId)
    }

    fun getBooks(): List<Book> {
        return repository.getBooks() ?: emptyList()
    }

    fun removeBook(bookId: String) {
        repository.removeBook(bookId)
    }

    /** Turns down the dispatched [books], one socket deny each; the replies are not awaited. */
    fun loadBooks(books: List<Book>) {
        books.forEach { book ->
            val bookId = book.bookId ?: return@forEach
            trCheck(CoroutineScope(Dispatchers.IO), { repository.remoteSource.deny(JSONObject().put("bookId", bookId).put("dispatch", true)) }, null, null, null)
        }
    }
	
	/**
	 * Fetches the intercity regions for the main page. It stores the response and raises or clears
	 * the requested and scheduled flags from it; null flags count as false. The final block clears
	 * the stored response and both flags.
	 */
	fun checkIntercityInMain() {
        trCheck(viewModelScope, {
            repository.fetchRegions()
        }, { response ->
            intercityMainState.value = response
            setCheckRequested(response.checkRequested == true)
            setCheckScheduled(response.checkScheduled == true)
        }, null, {
            intercityMainState.clear()
            setCheckRequested(false)
            setCheckScheduled(false)
        })
    }
	
	val nickname: String
		get() = repository.getNickname()
	
	/**
	 * Turns a queue position into a group count and stores it. When ranges are configured and the
	 * count falls below the configured range, it also posts a notification that reopens
	 * MainActivity.
	 */
	fun updateQueueRange(context: Context, current: Int) {
        val range: Int = getQueueRange()
        val queueRange: QueueItem2? = getRangeInfo()
        val interval: Int = queueRange?.range ?: 0
        // Example: position 25 with a range interval of 10 gives a count of 2, and with range 3
        // this posts the notification because 2 < 3. With no range info, or an interval of 0, the
        // position itself is the count, which also avoids dividing by zero.
        val queueCount = if (interval != 0) current / interval else current
        // A queue range of 0 turns the notification off. The count is still stored below.
        if (range != 0 && queueCount < range) {
            val restartIntent = Intent(context, MainActivity::class.java)
            restartIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            val message: String =
                context.getString(R.string.queue_update_range)
            showNotification(context, message, restartIntent)
        }
        repository.setQueueCount(queueCount)
    }

    /**
     * Posts a high-priority, auto-cancelling notification with the default sound that opens
     * restartIntent.
     */
    fun showNotification(context: Context, message: String, restartIntent: Intent) {
        // A random request code, together with FLAG_CANCEL_CURRENT, gives each notification its
        // own PendingIntent instead of reusing an earlier one.
        val tripPending = PendingIntent.getActivity(
            context,
            Random.nextInt(),
            restartIntent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val title: String = context.getString(R.string.app_name)
        val bigTextStyle = NotificationCompat.BigTextStyle()
            .setBigContentTitle(title)
            .bigText(message)
        val builder = NotificationCompat.Builder(
            context,
            "8959869"
        )
            .setTicker(message)
            .setContentTitle(title)
            .setContentText(message)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setSmallIcon(R.drawable.ic_notify)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setSound(soundUri)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setStyle(bigTextStyle)
            .setContentIntent(tripPending)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Removes every notification this app shows before posting, so only this message remains.
        notificationManager.cancelAll()
        // The id is the current time truncated to Int. Together with the fixed tag, this gives
        // each post a new slot.
        notificationManager.notify(
            "direct_tag",
            System.currentTimeMillis().toInt(),
            builder.build()
        )
    }
	
	val isDutyOn: Boolean
		get() = repository.isDutyOn()
	
	val isBannerReady: Boolean
		get() = repository.isBannerReady()

    /**
     * Reports a marketplace booking with its request id, source, fare figures and, when known, the
     * device position with its accuracy, fix time and provider. It is sent through sendServer on a
     * fresh IO scope without waiting for the reply.
     */
    fun receivedMP(
        book: Book,
        requestType: String?,
        location: Location?
    ) {
        val dataJson = JSONObject()
        dataJson.put("bookId", book.bookId)
        dataJson.put("requestId", book.requestId)
        dataJson.put("bookFrom", requestType)
        if (location != null) {
            val arrJson = JSONArray()
            arrJson.put(location.longitude)
            arrJson.put(location.latitude)
            dataJson.put("geo", arrJson)
            dataJson.put("accuracy", location.accuracy)
            dataJson.put("age", location.time)
            dataJson.put("provider", location.provider)
        }
        dataJson.put("distanceValue", book.distance)
        dataJson.put("estimateValue", book.estimate)
        dataJson.put("totalWithoutPromo", book.totalWithoutPromo)
        dataJson.put("etaFare", book.fare)

        trCheck(
            CoroutineScope(Dispatchers.IO),
            {
                repository.sendServer(dataJson)
            }, null, null, null
        )
    }

    /**
     * Like receivedMP, but it goes through sendRequest and also reports how long the offer has
     * left and whether it arrived by notification.
     */
    fun received(
        book: Book,
        requestType: String?,
        location: Location?,
        isNotification: Boolean
    ) {
        val dataJson = JSONObject()
        dataJson.put("bookId", book.bookId)
        dataJson.put("requestId", book.requestId)
        dataJson.put("bookFrom", requestType)
        // The time left is the offer interval minus the time since receipt. The subtraction treats
        // offerInterval as milliseconds: an interval of 15000 received 4000 ms ago gives 11000.
        // offerInterval must not be null.
        dataJson.put(
            "timeRemaining",
            book.offerInterval!!.toLong() - (System.currentTimeMillis() - book.receivedTime)
        )
        if (location != null) {
            val arrJson = JSONArray()
            arrJson.put(location.longitude)
            arrJson.put(location.latitude)
            dataJson.put("geo", arrJson)
            dataJson.put("accuracy", location.accuracy)
            dataJson.put("age", location.time)
            dataJson.put("provider", location.provider)
        }
        dataJson.put("distanceValue", book.distance)
        dataJson.put("estimateValue", book.estimate)
        dataJson.put("totalWithoutPromo", book.totalWithoutPromo)
        dataJson.put("etaFare", book.fare)
        dataJson.put("notification", isNotification)

        trCheck(
            CoroutineScope(Dispatchers.IO),
            {
                repository.sendRequest(dataJson)
            }, null, null, null
        )
    }
	
	val fareText: String
		get() = repository.getFareText()
	
	/**
	 * With day=false, this builds the list from stored bookings and intercity trips, leaving empty
	 * parts unset, and publishes it at once. Otherwise it fetches from the server, replacing
	 * stored trips with the response.
	 */
	fun getBooking(stat: Int, end: Int, day: Boolean) {
        if(!day) {
            val bookList = repository.getBookList(end, stat)
            val intercityList = repository.getIntercityTripList(end, stat)
            val trips = TripsResponse()
            if (bookList.isNotEmpty()) {
                trips.bookReservation = bookList
            }
            if (intercityList.isNotEmpty()) {
                trips.intercityTrip = intercityList
            }
            bookingsState.value = trips
            return
        }
        val requestBody = BankInfoRequest.bookingQuery(stat, end, isReservationEnabled())
        trCheck(
            viewModelScope, {
                repository.fetchBookings(requestBody)
            }, { response ->
                repository.clearTrips()
                if (!response.bookReservation.isNullOrEmpty()) {
                    repository.saveBooks(response.bookReservation, null)
                }
                if (!response.intercityTrip.isNullOrEmpty()) {
                    repository.saveZones(response.intercityTrip)
                }
                bookingsState.value = response
            }, null, { bookingsState.clear() }
        )
	}

    /**
     * Converts the visible region of any of the three supported map SDKs into south-west and
     * north-east corners, then fetches passenger locations inside them at the given zoom.
     */
    fun getPaxLocation(map: Any?, zoom: Float, isRefresh: Boolean) {
        var southWest: LatLng? = null
        var northEast: LatLng? = null
        when (map) {
            is VisibleRegion -> {
                // The south-west corner takes the near-right latitude and the far-left longitude,
                // and the north-east corner takes the other two. Any other map object leaves both
                // corners null in the query.
                southWest = LatLng(map.nearRight.latitude, map.farLeft.longitude)
                northEast = LatLng(map.farLeft.latitude, map.nearRight.longitude)
            }

            is TencentVisibleRegion -> {
                val farLeft = map.farLeft
                val nearRight = map.nearRight
                southWest = LatLng(nearRight.latitude, farLeft.longitude)
                northEast = LatLng(farLeft.latitude, nearRight.longitude)
            }

            is HuaweiVisibleRegion -> {
                val farLeft = map.farLeft
                val nearRight = map.nearRight
                southWest = LatLng(nearRight.latitude, farLeft.longitude)
                northEast = LatLng(farLeft.latitude, nearRight.longitude)
            }
        }
        // Loading is shown only for a user-triggered refresh, but both result blocks hide it
        // either way.
        if (isRefresh) showLoading()
        val requestBody =
            BankInfoRequest.paxLocationQuery(southWest, northEast, zoom.toInt())
        trCheck(
            viewModelScope, {
                repository.fetchPage(requestBody)
            }, { response ->
                hideLoading()
                // postValue is used, so the update is delivered on the main thread even if this
                // block runs elsewhere.
                paxLocationState.postValue(response)
            }, null, {
                hideLoading()
                paxLocationState.clear()
            }
        )
	}

    val paxLocationLiveData: LiveData2<PaxLocation>
        get() = paxLocationState

    /**
     * Starts a banner fetch only when shouldShowBanner allows the type and banners are enabled,
     * and returns whether it did. A successful fetch publishes the banners through
     * bannerListState.
     */
    fun getBanners(type: Banner.Type, location: Location?): Boolean {
        bannerType = type
        if (shouldShowBanner(type) && repository.isBannerEnabled()) {
            val params = HashMap<String, Any>()
            if (location != null) {
                // The position is sent as longitude then latitude; without a location, the geo
                // field is left out.
                params["geo"] = listOf(location.longitude, location.latitude)
            }
            trCheck(
                viewModelScope, {
                    repository.fetchBanners(params)
                }, { response ->
                    bannerType = type
                    bannersState.value = response
                }, null, null
            )
            return true
        }
        return false
    }
	
	val accountInfo: String
		get() = repository.getAccountInfo()
	
	val bannerListState: LiveData2<List<Banner>>
		get() = bannersState
	
	val bannerTypeValue: Banner.Type?
		get() = bannerType
	
	val isVerifiedFlag: Boolean
		get() = repository.isVerifiedFlag()
	
	fun setGroupOne() {
        queueState.value = 1
    }
	
	fun setBannerVisible() {
        bannerVisibleState.value = true
    }
	
	val queueStateData: LiveData2<Int>
		get() = queueState

    fun isProfileOk(): Boolean {
        return repository.isProfileOk(getVehicleType())
    }

    fun isVerified(vehicleType: String?): Boolean {
        return repository.isVerified(vehicleType)
    }
	
	val isAirportEnabled: Boolean
		get() = repository.isAirportEnabled()
	
	val hasRatingUnused: Boolean
		get() = repository.hasRating()

    val bookingsStateCurrent: LiveData2<TripsResponse>
        get() = bookingsState

    /**
     * Asks to join a queue at the current position. A returnCode of 1 stores the queue id,
     * position and queue info. The response is emitted for any code, while a failed call clears
     * the error and emits nothing.
     */
    fun joinQueue(queueId: String, location: Location): LiveData<StatusInfo> = liveData {
        showLoading()
        val requestBody =
            BankInfoRequest.joinQueueQuery(queueId, location.latitude, location.longitude)
        val response: StatusInfo? = safeApiCall { repository.joinQueue(requestBody) }
        if (response == null) {
            clearError()
            return@liveData
        }
        hideLoading()
        if (response.returnCode == 1) {
            repository.setQueue(true, response.queueId, response.position)
            repository.setQueueInfo(response.queueInfo)
        }
        emit(response)
    }

    fun getQueueCount(): Int = repository.getQueueCount()

    /**
     * Leaves the stored queue. Only a returnCode of 1 clears busy, resets the queue count to 0 and
     * emits 1. A failed call and any other code both end in clearError with no emission.
     */
    fun leaveQueue(): LiveData<Int> = liveData {
        val queueId = repository.getQueueId()
        val requestBody = BankInfoRequest.positionQuery(queueId, null)
        showLoading()
        val response = safeApiCall { repository.leaveQueue(requestBody) }
        hideLoading()
        if (response == null || response.returnCode != 1) {
            clearError()
        } else {
            repository.setBusy(false)
            repository.setQueueCount(0)
            emit(response.returnCode)
        }
    }

    fun getQueueRange(): Int = repository.getQueueRange()

    fun getRangeInfo(): QueueItem2? = repository.getRangeInfo()
	
	val queueCountIndex: Int
		get() = repository.getQueueIndex()
	
	/**
	 * Prefers the repository's currency list from getCurrencies and falls back to getCurrencyList
	 * when that is null or empty.
	 */
	fun getCurrencyList(): List<Currency>? {
        val currencies = repository.getCurrencies()
        if (currencies != null && currencies.isNotEmpty()) return currencies
        return repository.getCurrencyList()
    }

    fun getCurrentCurrency(): Currency? {
        return repository.getCurrentCurrency()
    }

    fun getAppSetting(): AppSetting? {
        return repository.getAppSetting()
    }

    fun getCarInfo() = repository.getCarInfo()

    fun getDriverInfo() = repository.getDriverProfile()

    fun getGeneralSetting() = repository.getGeneralSetting()

    fun getCurrentTrip(): Trip? = repository.getCurrentTrip()
	
	val driverName: String
		get() = repository.getDriverName()
	
	fun getVehicleInfo() = repository.getVehicleInfo()
	
	val currentStatusText: String
		get() = repository.getStatusText()
	
	fun getIntercityState(): LiveData2<ScheduleResponse> = intercityListState

	fun checkIntercityInList() {
        trCheck(
            viewModelScope, {
                repository.fetchProfile()
            }, { response ->
                intercityListState.value = response
            }, null, {
                intercityListState.clear()
            }
        )
    }

    /**
     * A true value raises the flag and shows loading. A false value only clears the flag.
     */
    fun setCheckScheduled(scheduled: Boolean) {
        if (scheduled) {
            checkScheduledState.value = true
            setLoadingVisible(true)
        } else {
            checkScheduledState.clear()
        }
    }

    fun setCheckRequested(requestedData: Boolean) {
        if (requestedData) {
            checkRequestedState.value = true
            setLoadingVisible(true)
        } else {
            checkRequestedState.clear()
        }
    }

    /**
     * True sets the shared loading state, while false clears it rather than storing false.
     */
    fun setLoadingVisible(isVisible: Boolean) {
        if (isVisible) {
            loadingState3.value = true
        } else {
            loadingState3.clear()
        }
    }
	
	/**
	 * Averages stars over rating count to one decimal, so 47 stars over 10 ratings gives "4.7".
	 * With no stars or no ratings it shows "5.0", and with no rating data at all an empty string.
	 */
	val ratingText: String
        get() {
            val data = repository.getDriverRating() ?: return ""
            val rating = data.rating ?: return ""
            return if (rating.stars > 0 && rating.times > 0) CurrencyFormatter.round(rating.stars.toDouble() / rating.times, 1).toString()
            else "5.0"
        }
	
	val isEnabledState: Boolean
        get() = repository.isRouteEnabled()
	
	fun getWalletRefreshState(): LiveData2<Boolean> {
        return walletRefreshState
    }

    fun setWalletRefresh() {
        walletRefreshState.value = true
    }
	
	/**
	 * Asks for the wallet balance by zone id when one is stored, or else by the ISO code of the
	 * first currency. It emits the result, null included, and then hides loading.
	 */
	fun getWalletBalance(): LiveData<WalletBalance?> = liveData {
        val zoneId = repository.getZoneId()
        val currencies: List<Currency?>? = repository.getCurrencyList()
        val currencyISO = currencies?.firstOrNull()?.iso
        showLoading()
        val requestBody = HashMap<String, Any>()
        if (!zoneId.isNullOrEmpty()) {
            requestBody["zoneId"] = zoneId
        } else if (!currencyISO.isNullOrEmpty()) {
            requestBody["currencyISO"] = currencyISO
        } else {
            clearError()
        }
        val data: WalletBalance? = safeApiCall { repository.getWalletBalance(requestBody) }
        emit(data)
        hideLoading()
    }
	
	val isRegisteredMain: Boolean
		get() = repository.isRegisteredMain()

	/**
	 * Picks the current currency, or the first one in the list, and emits null when no ISO code
	 * results. Otherwise it asks for earnings up to now for the stored fleet and user, with empty
	 * strings for missing ids.
	 */
	fun getEarning(): LiveData<EarningResponse?> = liveData {
        var currency: Currency? = getCurrentCurrency()
        if (currency == null) {
            val currencyList = getCurrencyList()
            currency = currencyList?.firstOrNull()
        }
        val currencyISO = currency?.iso
        if (currencyISO.isNullOrEmpty()) {
            emit(null)
            return@liveData
        }
        // Calendar.getInstance uses the device's default time zone; the locale only sets calendar
        // conventions. The time is then formatted as "yyyy-MM-dd HH:mm:ss" with US digits.
        val cal = Calendar.getInstance(Locale("vi", "VN"))
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cal.time)
        val userMap = repository.getUserMap()
        val requestBody = BankInfoRequest.earningQuery(
            userMap["fleetId"] ?: "",
            date,
            userMap["userId"] ?: "",
            currencyISO
        )
        val response: EarningResponse? = safeApiCall { repository.getEarning(requestBody) }
        // A response without its own currency takes the one used in the request.
        if (response?.currencyISO.isNullOrEmpty() && response != null) {
            response.currencyISO = currencyISO
        }
        emit(response)
    }

    /**
     * Requests a settlement report for the stored fleet and the given driver, dates and currency.
     * It emits the report only when returnCode is 200, or null when the call failed; any other
     * code emits nothing.
     */
    fun getReportSettlement(
        startDate: String,
        endDate: String,
        driverId: String,
        currencyISO: String,
        statistics: Boolean
    ): LiveData<ReportSettlement?> = liveData {
        showLoading()
        val requestBody = BankInfoRequest.reportSettlementQuery(
            repository.getFleetId(), startDate, endDate, driverId, currencyISO, statistics
        )
        val response: ReportSettlement? = safeApiCall { repository.getReportSettlement(requestBody) }
        hideLoading()
        if (response == null || response.returnCode == 200) {
            emit(response)
        }
    }
	
	val intercityMainState3: LiveData2<ScheduleResponse>
		get() = intercityMainState
	
	val intercityRefreshStateMain: LiveData2<Boolean>
		get() = intercityRefreshState
	
	val intercityListState2: LiveData2<ScheduleResponse>
		get() = intercityListState
	
	val checkRequestedState3: LiveData2<Boolean>
		get() = checkRequestedState
	
	val checkScheduledState3: LiveData2<Boolean>
		get() = checkScheduledState
	
	val loadingState2: LiveData2<Boolean>
		get() = loadingState3

    val currentFilterState: LiveData2<CurrentMarketFilter>
        get() = currentFilter
	
	val companyName: String
		get() = repository.getCompanyName()
	
	/**
	 * A licence counts as valid when it is active and not past expiry. Expiry is checked only when
	 * isExpired is true and a date is present. For example, an active licence flagged expired
	 * whose date passed yesterday is invalid, while one whose date is tomorrow stays valid.
	 */
	val isLicenseValid: Boolean
		get() {
            val license = repository.getLicenseInfo() ?: return false
            val expiryDate = license.expiryDate
            var isValidDate = false
            if (expiryDate != null && expiryDate.isNotEmpty() && license.isExpired == true) {
                val expire = TimeFormatter2.parseDate(expiryDate).time
                val now = System.currentTimeMillis()
                isValidDate = expire - now < 0
            }
            return license.isActive == true && !isValidDate
        }
	
	val licenseInfo: RankInfo?
		get() = repository.getLicenseInfo()
	
	val countryListState3: LiveData2<Country>
		get() = selectedCountry
	
	fun setSelectedCountry(country: Country) {
        selectedCountry.value = country
    }

	val countriesState2: LiveData2<List<Country>>
		get() = filteredCountries
	
	/**
	 * Replaces the country list from Country.getAll and publishes the whole list as the filtered
	 * one. It runs on a new scope that is not tied to the view model.
	 */
	fun loadCountries(context: Context) {
        // Loads off the main thread; the shared list is updated on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val countryList = Country.getAll(context, phoneNumberUtil)
            withContext(Dispatchers.Main) {
                countries.clear()
                countries.addAll(countryList)
                filteredCountries.value = countries
            }
        }
    }

	/**
	 * Skips loading when a country is already selected.
	 */
	fun initCountries(context: Context) {
        if (countryListState3.value != null) { return }
        loadCountries(context)
    }

    /**
     * Saves the books on a new IO scope without waiting, so callers cannot rely on them being
     * stored when this returns.
     */
    fun updateBooks(books: ArrayList<Book>) {
        CoroutineScope(Dispatchers.IO).launch {
            repository.saveBooks(books, null)
        }
    }

	/**
	 * Matches the query case-insensitively against each country's name or code string. An empty
	 * query matches every country.
	 */
	fun filterCountries(query: String) {
        filteredCountries.value = countries.filter { item ->
            item.mName!!.uppercase(Locale.US).contains(query.uppercase(Locale.US)) || item.mCountryCodeStr!!.uppercase(Locale.US).contains(query.uppercase(Locale.US))
        }
    }
	
	/**
	 * Returns null when the stored address is empty. Otherwise it appends "/?userId=" and the user
	 * id.
	 */
	fun getCurrentDateTimeText(): String? {
        val url = repository.getTimeZoneText()
        return if (url.length == 0) null else url + "/?userId=" + repository.getUserIdText()
    }

    /**
     * An empty string stands in when no user id is stored.
     */
    val driverUserId: String
        get() = repository.getUserIdText() ?: ""

    // ---- home screen settings ----

    val statusText: String
        get() = currentStatusText

    // ---- the More tab's entries ----

    fun getOfferState(): BankingSetting? = repository.getBankingSetting()

    /** The documents entry is shown. */
    fun isSoundOn(): Boolean = repository.isDocumentEnabled()

    fun isAirportOn(): Boolean = isAirportEnabled

    /** The support entry is shown. */
    fun isSurgeEnabled(): Boolean = repository.isSupportEnabled()

    /** The account the help-centre contact opens with: the driver's e-mail, as the trip screens pass it. */
    fun getAppVersion(): String? = repository.getDriverEmail()

    /** The base URL of the driver's images; the avatar path is appended to it. */
    val currencyText: String?
        get() = repository.localSource.getImagesUrl()

    /** Cancelling a booking that has no destination asks with its own message. */
    val cancelWOD: Boolean
        get() = repository.isCancelWOD()

    fun getWalletData(): TransferConfig? = repository.getTransferConfig()

    fun isOtherEnabled(): Boolean = isWalletEnabled()

    fun getEarningConfig(): AppSettings.IncentiveInfo? = repository.getIncentiveInfo()

    /** The emergency contacts entry is shown. */
    fun isPushEnabled(): Boolean = repository.isEmergencyEnabled()

    /** Unread inbox items. */
    fun getRemainingCount(): Int = repository.getUnreadCount()

    /** Ride sharing (transport) jobs are offered to this driver. */
    fun isSharingOn(): Boolean = repository.isSharing()

    /** Parcel jobs need the wallet set up. */
    fun isWalletLoaded(): Boolean = repository.isReady()

    /** Food jobs need the driver's ride lock. */
    fun isRideLocked(): Boolean = repository.isLocked()

    /** The ringtone the driver chose for new jobs. */
    fun getRingtoneSetting(): Int = repository.savedRingtone

    fun getTimeout(): Int = repository.getTimeout()

    fun isHailingEnabled(): Boolean = repository.isHailingEnabled()

    fun isHeatMapEnabled(): Boolean = repository.isHeatMapEnabled()

    /** True until the heat map explanation was shown once. */
    fun isBusy(): Boolean = repository.isHeatMapHintPending()

    fun setHeatMapHintShown() = repository.setHeatMapHintPending(false)

    fun setAutoAccept(enabled: Boolean) {
        repository.setAutoAccept(enabled)
    }

    /** The driver hid the earnings on the home screen. */
    var isBalanceMasked: Boolean
        get() = repository.isBalanceMasked()
        set(value) = repository.setBalanceMasked(value)

    /** Asks the main screen to open the profile completion page. */
    fun setPromoTrue() {
        // profileRequest is a MutableLiveData, so setting value must happen on the main thread.
        profileRequest.value = true
    }

    val promoRequest: LiveData<Boolean>
        get() = profileRequest

    companion object {
        /** Shared by the main screen and its pages, which hold separate view models. */
        private val profileRequest = androidx.lifecycle.MutableLiveData<Boolean>()
    }

    /**
     * Falls back to an empty string when no vehicle info is stored. Several vehicle-specific
     * checks in this class pass this value to the repository.
     */
    fun getVehicleType(): String = repository.getVehicleInfo()?.vehicleType ?: ""

    /**
     * Attaching a context clears a pending refresh flag.
     */
    override fun onContextAttached(context: Context) {
        super.onContextAttached(context)
        if (isRefreshPending()) {
            setRefreshPending(false)
        }
    }

    val statusBannerText: String
        get() = repository.getStatusBannerText()

    /**
     * Reservations need both the fleet-wide setting and the current vehicle type's setting.
     */
    fun isReservationEnabled(): Boolean {
        val enabled = repository.isReservationEnabled()
        val vehicleEnabled = repository.isVehicleReservationEnabled(getVehicleType())
        return enabled && vehicleEnabled
    }

    fun isServiceAvailable(): Boolean = repository.isServiceAvailable(getVehicleType())

    fun hasRating(): Boolean = repository.hasRating()

    fun isFleetEnabled(): Boolean = repository.isFleetEnabled()

    fun isPaymentEnabled(): Boolean = repository.isPaymentEnabled()

    fun isCashEnabled(): Boolean = repository.isCashEnabled()

    fun isVehicleActive(): Boolean = repository.isVehicleActive(getVehicleType())

    fun isBusyLocked(): Boolean = repository.isBusyLocked()

    fun isMarketplaceEnabled(): Boolean = repository.isMarketplaceEnabled()

    fun isIntercityEnabled(): Boolean = repository.isIntercityEnabled()

    fun isBalanceCheckEnabled(): Boolean = repository.isBalanceCheckEnabled()

    fun isShareLocation(): Boolean = repository.isShareLocation()

    fun isQueueEnabled(): Boolean = repository.isQueueEnabled()

    fun isQueueJoined(): Boolean = repository.isQueueJoined()

    fun getStatus(): Int = repository.getStatus()

    fun getRadius(): Int = repository.getRadius()

    fun isCarHailingEnabled(): Boolean = repository.isCarHailingEnabled()

    fun getBookingLimit(): Int = repository.getBookingLimit()

    fun getBookingCount(): Int = repository.getBookingCount()

    fun isEscrowEnabled(): Boolean = repository.isEscrowEnabled()

    /** The server's showFare setting (1 = fares shown), copied onto the list rows. */
    val isFareShown: Int?
        get() = repository.showFare

    /** How many parts of an address the list rows show. */
    fun getDistanceLimit(): Int = repository.getAddressParts()

    /** The unit distances are shown in ("km" or "mi"). */
    val distanceUnit: String?
        get() = repository.getDistanceUnit()

    fun isShowTotalWithoutPromo(): Boolean = repository.isShowTotalWithoutPromo()
}
