/*
 * Sits between the driver's booking screens and the repository. Read-only properties and simple
 * functions pass straight through to the repository. Action methods (arrival, pickup, drop-off,
 * no-show, delivery, chauffeur points, cancel) build a JSONObject or map of queries and run the
 * request through safeLaunch, which does the work on Dispatchers.IO and returns to Main for the
 * callbacks. Those callbacks update the stored booking, trip or receipt and then publish the
 * outcome on the ObservableData streams the UI observes. A timeout or an unexpected return code
 * usually leads to checkBookStatus, and onCheckStatus then brings the local state in line with the
 * backend. The drop-off paths, onCheckStatus and getApiClient(context) read the lateinit context
 * field, so onContextAttached must run before any of them.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.asLiveData
import androidx.lifecycle.liveData
import kotlinx.coroutines.flow.flow
import com.google.gson.Gson
import com.mivitra.coastcabdriver.R
import java.io.File
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeoutException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CancellationException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * ViewModel driving the booking flow: it sends booking actions to the
 * repository and publishes the resulting state changes to the UI.
 */
@Singleton
class BooksViewModel @Inject constructor() : AppViewModel() {

    /**
     * Application context captured in [onContextAttached].
     */
    @SuppressLint("StaticFieldLeak")
    internal lateinit var context: Context

    /**
     * Whether the receipt stored by [cacheReceipt] still has to be persisted.
     */
    private var isNeedCachedReceipts = false

    /**
     * Handle of the running drop-off coroutine, cancelled in [onCleared].
     */
    private var job: Job? = null

    /**
     * Emits `(bookId, status)` pairs when a booking changes state.
     */
    private val bookStatusEvent = ObservableData<Pair<String, Int>>()

    /**
     * Messages for the UI: status codes or readable text.
     */
    private val messageEvent = ObservableData<Any>()

    /**
     * String resource ids of messages to show.
     */
    private val messageResIdEvent = ObservableData<Int>()

    /**
     * Signals whether a receipt was saved.
     */
    private val receiptSavedEvent = ObservableData<Boolean>()

    /**
     * Emits `(bookId, recipient order)` pairs for delivery stops.
     */
    private val deliveryEvent = ObservableData<Pair<String, Int?>>()

    /**
     * Carries a newly calculated route.
     */
    private val routeEvent = ObservableData<DirectionRoute>()

    /**
     * In-memory cache of receipts keyed by booking id.
     */
    private val receipts = HashMap<String, Receipt>()

    /**
     * Each of these properties reads the repository again on every access; nothing is cached in
     * this class.
     */
    val activeBooks: List<Book>
        get() = repository.getActiveBooks()

    val isOnlineService: Boolean
        get() = repository.isOnlineService()

    /**
     * Returns the bookings of [trip], or an empty list when there is no trip.
     */
    fun getBookingsForTrip(trip: Trip?): List<Book> {
        // With no trip, a new empty list is returned and the repository is never queried.
        if (trip == null) {
            return ArrayList()
        }
        // A trip whose tripId is null throws NullPointerException here, because of the non-null
        // assertion.
        return repository.getBooksByStatus(trip.tripId!!, trip.status)
    }

    val isBusy: Boolean
        get() = repository.isBusy()

    /** The fleet's in-app (VoIP) calls are available: the trip page calls a passenger with a VoIP account through them. */
    val isVoipAvailable: Boolean
        get() = repository.isVoipAvailable()

    /**
     * A null bookId throws NullPointerException before the repository is reached.
     */
    fun getBooksByStatus(bookId: String?, status: Trip.TripStatus): List<Book> {
        return repository.getBooksByStatus(bookId!!, status)
    }

    val isShareTrip: Boolean
        get() = repository.isShareTrip()

    val isBooking: Boolean
        get() = repository.isBooking()

    val isSoundOn: Boolean
        get() = repository.isSoundOn()

    fun getReceiptSavedEvent(): ObservableData<Boolean> {
        return receiptSavedEvent
    }

    val isTracking: Boolean
        get() = repository.isTracking()

    /**
     * Emits the emergency contacts, or null when the request fails.
     */
    fun contacts(): LiveData<List<EmergencyContact>?> = liveData {
        // safeCall turns any failure other than cancellation into null, so a failed request and a
        // non-200 reply both end in emit(null).
        val response = safeCall { repository.getContacts() }
        // This endpoint counts returnCode 200 as success. The action callbacks further down
        // (pickup, no-show, arrival) count 1 as success instead.
        if (response != null && response.returnCode == 200) {
            emit(response.response)
        } else {
            emit(null)
        }
    }

    val isLocation: Boolean
        get() = repository.isLocation()

    val couponCompanies: String?
        get() = repository.getCouponCompanies()

    val isAutoAssignAllow: Boolean
        get() = repository.isAutoAssignAllow()

    fun getRouteEvent(): ObservableData<DirectionRoute> {
        return routeEvent
    }

    fun hasCompletedBook(key: String?): Boolean {
        return repository.isEnabled(key)
    }

    fun getMessageResIdEvent(): ObservableData<Int> {
        return messageResIdEvent
    }

    val isDefaultCash: Boolean
        get() = repository.isDefaultCash()

    fun getMessageEvent(): ObservableData<Any> {
        return messageEvent
    }

    val isOffline: Boolean
        get() = repository.isOffline()

    fun loadVehicleInfo(
        fleetId: String,
        vehicleType: String,
        zoneId: String?
    ): LiveData<VehicleInfo> = liveData {
        // Only the response field is emitted; no return code is checked first.
        emit(repository.getFleetServices(fleetId, vehicleType, zoneId).response)
    }

    val isCreditCardEnable: Boolean
        get() = repository.isCreditCardEnable()

    val paymentSaved: String?
        get() = repository.getPaymentSaved()

    /**
     * Asks the backend to start the no-show countdown for [bookId].
     */
    fun startNoShowCountdown(bookId: String, tripId: String?, location: Location) {
        val queries = JSONObject()
        queries.put("bookId", bookId)
        queries.put("tripId", tripId)
        // The geo array holds longitude first, then latitude. Most request builders in this class
        // use that order; updateDriverLocation is the exception.
        val geo = JSONArray()
        geo.put(location.longitude)
        geo.put(location.latitude)
        queries.put("geo", geo)
        // Both callbacks below hide the loading indicator again, whatever the request returned.
        showLoading()
        // Each call creates a new CoroutineScope that is not tied to the view model, so onCleared
        // does not cancel it; only the coroutine stored in job is cancelled there.
        CoroutineScope(Dispatchers.Main).safeLaunch(
            block = { repository.noShowCountDown(queries) },
            onSuccess = {
                hideLoading()
                if (it.returnCode == 1) {
                    // The countdown starts locally with the duration the backend sent back. Both
                    // boolean flags are fixed to true on this path.
                    repository.startNoShowCountdown(bookId, true, it.durationCountdownNoshow, true)
                    // Status 3 is the value that callArrived and callChauffeurArrived also publish
                    // once the countdown has started.
                    bookStatusEvent.value = Pair(bookId, 3)
                }
            },
            onError = {
                hideLoading()
            })
    }

    val dropPin: Int
        get() = repository.getDropPin()

    /**
     * Sends the GPS points recorded for a drop-off to the remote log.
     */
    fun sendTrackingLog(
        startLocation: String?,
        endLocation: String?,
        locations: List<Location>?,
        distance: Double,
        bookId: String?
    ) {
        try {
            // If the booking is not known locally, the method returns and nothing is logged.
            val book = repository.getBook(bookId) ?: return
            val builder = StringBuilder()
            // Locale.US keeps the digits and separators the same whatever the device locale is. Z
            // adds a numeric zone offset, for example +0000.
            val ws = "GPS Tracking : " +
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(Date())
            // With a null or empty list, the gps value stays an empty string.
            if (!locations.isNullOrEmpty()) {
                // Each point becomes one segment. For example, a fix at 10.5,106.7 from the gps
                // provider is written as "10.5,106.7| Age <time>| Accuracy <acc>| Provider gps|
                // Altitude <alt>; ".
                for (location in locations) {
                    builder.append(location.latitude)
                    builder.append(",")
                    builder.append(location.longitude)
                    builder.append("| Age ")
                    builder.append(location.time)
                    builder.append("| Accuracy ")
                    builder.append(location.accuracy)
                    builder.append("| Provider ")
                    builder.append(location.provider)
                    builder.append("| Altitude ")
                    builder.append(location.altitude)
                    builder.append("; ")
                }
            }
            val obj = JSONObject()
            // A JSONException (for example a NaN distance) is caught here, so the keys put before
            // it are still logged.
            try {
                obj.put("userId", repository.getUserId())
                obj.put("bookId", book.bookId)
                obj.put("distance", distance)
                obj.put("reversion", 111817)
                // A booking without a pickup throws NullPointerException here. The outer catch
                // takes it, so AppLogger.log is skipped completely.
                obj.put("fromAddress", book.pickup!!.getAddress())
                obj.put("startLocation", startLocation)
                obj.put("endLocation", endLocation)
                obj.put("ws", ws)
                obj.put("gps", builder)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            AppLogger.log("BookViewModel", "TrackingLog", obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val supportPhone: String?
        get() = repository.getSupportPhone()

    /**
     * Reports a passenger no-show for [bookId].
     */
    fun reportNoShow(bookId: String, tripId: String?, location: Location?) {
        val queries = JSONObject()
        queries.put("bookId", bookId)
        queries.put("tripId", tripId)
        val geo = JSONArray()
        // Without a location, the geo key is left out of the request entirely instead of being
        // sent as an empty array.
        if (location != null) {
            geo.put(location.longitude)
            geo.put(location.latitude)
            queries.put("geo", geo)
        }
        showLoading()
        // onNoShowResult hides loading for codes 1 and 2. For any other code it calls
        // checkBookStatus, which shows loading and hides it again.
        CoroutineScope(Dispatchers.Main).safeLaunch(
            block = { repository.noShow(queries) },
            onSuccess = {
                onNoShowResult(bookId, tripId, it)
            },
            onError = {
                if (it is TimeoutException) {
                    checkBookStatus(bookId)
                } else {
                    showError()
                }
            })
    }

    /**
     * Returns the url hint of the first cash on pickup/delivery item in [menu].
     */
    fun getUrlHint(menu: MenuResponse?): String? {
        // A null menu or null categories gives null.
        val categories = menu?.getCategories() ?: return null
        for (category in categories) {
            // Within each category only the first item whose field key is cashOnPickup or
            // cashOnDelivery is looked at. For example, with categories A (no match) and B (items
            // x with cashOnDelivery, y with cashOnPickup), x is chosen.
            val item = category.getItems()?.firstOrNull {
                it.getRules()?.getFieldKey() == "cashOnPickup" ||
                        it.getRules()?.getFieldKey() == "cashOnDelivery"
            }
            if (item != null) {
                // The first matching item decides the result even when its urlHint is null; later
                // categories are not searched.
                return item.getRules()?.getUrlHint()
            }
        }
        return null
    }

    fun otherMethod(
        bookId: String?,
        psgId: String?,
        errorCode: Int,
        totalAmount: String?,
        preAuthAmount: String?,
        clientSecret: String? = null,
        url: String? = null,
        type: String? = null,
        isDeepLink: Boolean? = false
    ) {
        // In org.json, put with a null value removes the key, so any null argument below is simply
        // left out of the request.
        val queries = JSONObject()
        queries.put("bookId", bookId)
        queries.put("psgId", psgId)
        queries.put("errorCode", errorCode)
        queries.put("totalAmount", totalAmount)
        queries.put("preAuthAmount", preAuthAmount)
        queries.put("clientSecret", clientSecret)
        queries.put("url", url)
        queries.put("type", type)
        queries.put("isDeepLink", isDeepLink)
        // No loading is shown, and the default callbacks ignore both the result and any error.
        CoroutineScope(Dispatchers.Main).safeLaunch(block = { repository.otherMethod(queries) })
    }

    fun getBookDistance(bookId: String?): Double {
        return repository.getBookDistance(bookId)
    }

    val typeCars: List<ServiceType>
        get() = repository.getTypeCars()

    /**
     * Geocodes the drop-off position, measures the route from the pickup and
     * then reports the drop-off.
     */
    fun processDrop(
        bookId: String,
        location: Location,
        book: Book
    ) {
        // Loading stays visible through geocoding and routing. The callbacks in callProcessDropOff
        // hide it.
        showLoading()
        // The handle is kept so onCleared can cancel this coroutine. A later drop call overwrites
        // it, and from then on only the newer coroutine is cancelled there.
        job = CoroutineScope(Dispatchers.Main).launch {
            // The query is "latitude,longitude". getApiClient needs the context field, which
            // onContextAttached sets.
            val geocode = getApiClient(context).geoCoding("${location.latitude},${location.longitude}")
            // Any result that is not a GeocodeSuccess, or one with a null detail, falls back to an
            // Address that holds only the raw position.
            var destination = (geocode as? GeocodeSuccess)?.getSearchDetail()
            if (destination == null) {
                destination = Address()
                // The fallback geo is stored longitude first, the same order as the geo arrays
                // sent in requests.
                destination.setGeo(doubleArrayOf(location.longitude, location.latitude))
            }
            val extraDestination = book.extraDestination
            // When extra destinations exist, only the first one is added as a second end point.
            // For example, with extras [E1, E2] the route goes pickup → destination → E1.
            val ends = if (!extraDestination.isNullOrEmpty()) {
                arrayOf(destination.getLatLngString(), extraDestination[0].getLatLngString())
            } else {
                arrayOf(destination.getLatLngString())
            }
            // A booking without a pickup throws NullPointerException inside the coroutine.
            val pickup = book.pickup!!
            val route = getApiClient(context).getDirectionsWithWaypoints(
                pickup.getLatLngString(),
                ends, true, repository.getTravelMode()
            )
            // If the route call returns anything other than a DirectionRoute, the distance is 0.0,
            // and that 0.0 is sent as distanceGG.
            val distance = (route as? DirectionRoute)?.getDistance() ?: 0.0
            // The position and the resolved destination are stored locally before the drop-off
            // request is sent.
            repository.saveLastLocation(location, bookId)
            repository.updateDestination(bookId, destination)
            callProcessDropOff(book, distance, location, pickup, destination)
        }
    }

    fun saveState(state: Int) {
        repository.saveState(state)
    }

    fun getTicket(bookId: String): Receipt? {
        return repository.getTripReceipt(bookId)
    }

    /**
     * Geocodes the position and reports the drop-off at the extra destination.
     */
    fun processDropExtra(
        bookId: String,
        location: Location
    ) {
        showLoading()
        job = CoroutineScope(Dispatchers.Main).launch {
            val geocode = getApiClient(context).geoCoding("${location.latitude},${location.longitude}")
            var destination = (geocode as? GeocodeSuccess)?.getSearchDetail()
            if (destination == null) {
                destination = Address()
                destination.setGeo(doubleArrayOf(location.longitude, location.latitude))
                // Unlike processDrop, this fallback sets geoGps itself, because the extra drop-off
                // path has no later step that sets it.
                destination.setGeoGps(doubleArrayOf(location.longitude, location.latitude))
            }
            repository.saveLastLocation(location, bookId)
            // No route distance is measured for an extra destination; the Address is sent on its
            // own.
            callProcessDropOffExtra(bookId, destination)
        }
    }

    /**
     * Marks arrival at the pickup or at a delivery recipient.
     */
    fun callArrived(book: Book, location: Location, recipient: DeliveryInfo.Recipient?, client: String) {
        // A booking without an id throws NullPointerException before any request is sent.
        val bookId = book.bookId!!
        val tripId = book.tripId
        // The position update runs in its own coroutine and is not awaited, so the two requests
        // can reach the backend in either order.
        updateDriverLocation(bookId, location)
        val queries = JSONObject()
        // The current time in milliseconds makes each arrival call produce a new id, for example
        // "chat-B1-<millis>".
        val chatId = "chat-" + bookId + "-" + System.currentTimeMillis()
        queries.put("bookId", bookId)
        queries.put("tripId", tripId)
        queries.put("chatId", chatId)
        queries.put("client", client)
        // When there is no recipient, the order is null, so the key is left out.
        queries.put("order", recipient?.getOrder())
        val geo = JSONArray()
        geo.put(location.longitude)
        geo.put(location.latitude)
        queries.put("geo", geo)
        showLoading()
        CoroutineScope(Dispatchers.Main).safeLaunch(
            block = { repository.callArrived(queries) },
            onSuccess = { response ->
                hideLoading()
                if (response.returnCode == 1) {
                    // Food or mart bookings: if the booking status is 18, arrival moves it to
                    // status 15; otherwise the matching recipient is marked arrived.
                    if (book.isFoodOrMart) {
                        if (book.status == 18) {
                            repository.updateBookStatus(bookId, 15)
                            bookStatusEvent.value = Pair(bookId, 15)
                        } else {
                            // Recipients are matched by order against recipient?.getOrder(). The
                            // matching entry is changed in place on the booking's own
                            // deliveryInfo, which is then stored.
                            book.deliveryInfo?.getRecipients()?.forEach {
                                if (it.getOrder() == recipient?.getOrder()) {
                                    it.setStatus("arrived")
                                }
                            }
                            repository.updateDeliveryInfo(bookId, book.deliveryInfo)
                            deliveryEvent.value = Pair(bookId, recipient?.getOrder())
                        }
                    } else if (recipient?.getStatus().isNullOrEmpty()) {
                        // The second flag is true only when the booking has no trip id, and the
                        // fourth only when it has one, so the two are always opposite.
                        repository.startNoShowCountdown(
                            bookId,
                            tripId.isNullOrEmpty(),
                            response.durationCountdownNoshow,
                            !tripId.isNullOrEmpty()
                        )
                        bookStatusEvent.value = Pair(bookId, 3)
                    } else {
                        // A recipient that already has a status is handled the same way as the
                        // food or mart delivery branch above.
                        book.deliveryInfo?.getRecipients()?.forEach {
                            if (it.getOrder() == recipient?.getOrder()) {
                                it.setStatus("arrived")
                            }
                        }
                        repository.updateDeliveryInfo(bookId, book.deliveryInfo)
                        deliveryEvent.value = Pair(bookId, recipient?.getOrder())
                    }
                }
            },
            onError = {
                showError()
            })
    }

    /**
     * Converts recorded locations to `[accuracy, time, latitude, longitude]` rows.
     */
    fun getJSONArray(locations: ArrayList<Location>?): JSONArray {
        // A null list gives an empty array. For example, one fix with accuracy 5.0, time 1000,
        // latitude 1.0 and longitude 2.0 gives [[5.0,1000,1.0,2.0]].
        val array = JSONArray()
        if (locations != null) {
            for (location in locations) {
                val point = JSONArray()
                point.put(location.accuracy)
                point.put(location.time)
                point.put(location.latitude)
                point.put(location.longitude)
                array.put(point)
            }
        }
        return array
    }

    fun getServiceSetting(key: String?): AppSettings.ServiceSetting? {
        return repository.getServiceSetting(key)
    }

    /**
     * Marks arrival at a chauffeur pickup point.
     */
    fun callChauffeurArrived(book: Book, location: Location, arriving: RoutePoint) {
        val bookId = book.bookId!!
        // The position update is sent in its own coroutine and is not awaited.
        updateDriverLocation(bookId, location)
        val queries = JSONObject()
        queries.put("bookId", bookId)
        // This uses the same repository.callArrived as callArrived, but sends only the point order
        // and geo: no trip id, chat id or client.
        queries.put("order", arriving.getOrder())
        val geo = JSONArray()
        geo.put(location.longitude)
        geo.put(location.latitude)
        queries.put("geo", geo)
        // No showLoading comes before this request; the success callback still calls hideLoading.
        CoroutineScope(Dispatchers.Main).safeLaunch(
            block = { repository.callArrived(queries) },
            onSuccess = { response ->
                hideLoading()
                if (response.returnCode == 1) {
                    arriving.setStatus("arrived")
                    // The no-show duration is kept on the booking itself, whereas callArrived
                    // passes it to repository.startNoShowCountdown.
                    book.countdownDuration = response.durationCountdownNoshow
                    // The changed point is written back into puPoints before the whole booking is
                    // saved.
                    book.puPoints?.let { puPoints ->
                        PointUtils.updatePoint(puPoints, arriving)
                    }
                    repository.saveBook(book)
                    bookStatusEvent.value = Pair(bookId, 3)
                }
            },
            onError = {
                showError()
            })
    }

    val openOffers: List<VehicleInfo>
        get() = repository.getOpenOffers()

    fun sendSms(bookId: String) {
        // This endpoint takes a map, unlike the JSONObject queries used by most other actions.
        val queries = HashMap<String, Any>()
        queries["bookId"] = bookId
        CoroutineScope(Dispatchers.Main).safeLaunch(block = { repository.sendSms(queries) })
    }

    /**
     * Reports a drop-off at a chauffeur point. For the last drop the route
     * distance is measured first unless [isCalculated] says it already was.
     */
    fun callChauffeurDropOff(
        book: Book,
        location: Location,
        point: RoutePoint,
        isCalculated: Boolean = false,
        distanceGG: Double = 0.0
    ) {
        val bookId = book.bookId!!
        val geo = JSONArray().put(location.longitude).put(location.latitude)
        val queries = JSONObject()
        queries.put("geo", geo)
        queries.put("bookId", bookId)
        queries.put("order", point.getOrder())
        // The last drop is decided by PointUtils.isLastPoint over doPoints. A booking with null
        // doPoints is never treated as the last drop.
        val lastDrop = book.doPoints?.let { PointUtils.isLastPoint(it) } ?: false
        val trackingLocation = repository.getTrackingLocation(bookId)
        // Only the last drop carries the location age and accuracy, the tour distance, the
        // recorded track rows and the measured distance.
        if (lastDrop) {
            queries.put("locationAge", location.time)
            queries.put("locationAccuracy", location.accuracy)
            queries.put("distanceTour", trackingLocation.getDistance())
            queries.put("tracking", getJSONArray(trackingLocation.getLocations()))
            queries.put("distanceGG", distanceGG)
        }
        // On the second pass from processChauffeurDrop, loading is already showing from the first
        // pass, so it is not shown again.
        if (!isCalculated) {
            showLoading()
        }
        // The last drop takes two passes. The first pass (isCalculated false) hands over to
        // processChauffeurDrop, which measures the route and calls this method again with
        // isCalculated true and the distance. That second pass rebuilds the queries and sends
        // them.
        if (lastDrop && !isCalculated) {
            processChauffeurDrop(book, location, point)
            return
        }
        CoroutineScope(Dispatchers.Main).safeLaunch(
            block = { repository.callDropOff(queries) },
            onSuccess = { response ->
                hideLoading()
                if (response.returnCode == 200) {
                    point.setStatus("droppedOff")
                    book.doPoints?.let { doPoints ->
                        PointUtils.updatePoint(doPoints, point)
                    }
                    // Only the last drop sets the booking to status 5 and stores the receipt, but
                    // status 5 is published for every accepted drop.
                    if (lastDrop) {
                        book.status = 5
                        repository.saveReceipt(response.response!!)
                    }
                    repository.saveBook(book)
                    bookStatusEvent.value = Pair(bookId, 5)
                } else {
                    checkBookStatus(bookId)
                }
                if (lastDrop) {
                    // The log's start point is the first pickup point's address, or null when
                    // there is none.
                    val pickup = book.puPoints?.firstOrNull()?.getAddress()?.getLatLngString()
                    sendTrackingLog(
                        pickup,
                        point.getAddress()?.getLatLngString(),
                        trackingLocation.getLocations(),
                        trackingLocation.getDistance(),
                        bookId
                    )
                }
            },
            onError = {
                if (it is TimeoutException) {
                    checkBookStatus(bookId)
                } else {
                    showError()
                }
            })
    }

    fun getMenuPrices(
        menuData: DeliveryInfo.MenuData,
        currencyISO: String
    ): LiveData<MenuDetailResponse> = liveData {
        emit(repository.getMenuPackage(menuData, currencyISO))
    }

    fun setCountdownTime(bookId: String, time: Long) {
        repository.setStartTime(bookId, time)
    }

    fun getTripCost(tripId: String?, currencyISO: String): LiveData<String> = liveData {
        emit(repository.getTripCost(tripId, currencyISO))
    }

    /**
     * Resets the receipt-saved flag and returns whether a cached receipt was pending.
     */
    fun resetReceiptSaved(): Boolean {
        // The saved flag is reset first. Then the pending flag is read and cleared, so a second
        // call returns false. For example, storeReceipt(id, r, true) followed by two calls gives
        // true, then false.
        receiptSavedEvent.value = false
        val needCached = isNeedCachedReceipts
        isNeedCachedReceipts = false
        return needCached
    }

    /**
     * Reports pickup at a chauffeur point.
     */
    fun callChauffeurPickUp(book: Book, location: Location, point: RoutePoint) {
        val bookId = book.bookId!!
        updateDriverLocation(bookId, location)
        val queries = JSONObject()
        queries.put("bookId", bookId)
        queries.put("order", point.getOrder())
        val geo = JSONArray()
        geo.put(location.longitude)
        geo.put(location.latitude)
        queries.put("geo", geo)
        // The on-the-way distance is only sent for the first pickup point. The == true check
        // treats null puPoints as not first.
        if (book.puPoints?.let { PointUtils.isFirstPoint(it) } == true) {
            queries.put("OTWdistance", repository.getOnTheWayTracking(bookId).getDistance())
        }
        showLoading()
        CoroutineScope(Dispatchers.Main).safeLaunch(
            block = { repository.callPickup(queries) },
            onSuccess = { response ->
                if (response.returnCode == 1) {
                    hideLoading()
                    // The booking moves to status 4 and the point to "engaged" before the booking
                    // is saved and status 4 is published.
                    book.status = 4
                    point.setStatus("engaged")
                    book.puPoints?.let { puPoints ->
                        PointUtils.updatePoint(puPoints, point)
                    }
                    repository.saveBook(book)
                    repository.saveLastLocation(location, bookId)
                    bookStatusEvent.value = Pair(bookId, 4)
                } else {
                    checkBookStatus(bookId)
                }
            },
            onError = {
                if (it is TimeoutException) {
                    checkBookStatus(bookId)
                } else {
                    showError()
                }
            })
    }

    val shiftInfo: ShiftInfo?
        get() = repository.getShiftInfo()

    fun refreshBook(bookId: String) {
        repository.refreshBook(bookId)
    }

    /**
     * Measures the driven route and then reports the last chauffeur drop-off.
     */
    fun processChauffeurDrop(book: Book, location: Location, point: RoutePoint) {
        // Stored in job like the other drop coroutines, so onCleared can cancel it.
        job = CoroutineScope(Dispatchers.Main).launch {
            // The route starts at the first pickup point. If there is none, a null start is passed
            // on to the directions call.
            val start = book.puPoints?.firstOrNull()?.getAddress()?.getLatLngString()
            val route = getApiClient(context).getDirectionsWithWaypoints(
                start,
                arrayOf("${location.latitude},${location.longitude}"), true, repository.getTravelMode()
            )
            // If no DirectionRoute comes back, 0.0 is passed as the measured distance.
            val distance = (route as? DirectionRoute)?.getDistance() ?: 0.0
            // isCalculated is true, so callChauffeurDropOff sends the drop-off at once instead of
            // measuring again.
            callChauffeurDropOff(book, location, point, true, distance)
        }
    }

    val routeAllowance: Int
        get() = repository.getRouteAllowance()

    fun storeReceipt(bookId: String, receipt: Receipt, needCached: Boolean) {
        // The receipt is only kept in memory and replaces any earlier one for the same booking.
        // The flag is read later by resetReceiptSaved.
        receipts[bookId] = receipt
        isNeedCachedReceipts = needCached
    }

    /**
     * Drops off at the first extra destination if it is still open, otherwise
     * at the final destination.
     */
    fun dispatchDrop(bookId: String, location: Location?) {
        if (location == null) {
            // -1 is sent to messageEvent as a code for a missing location; the UI decides how to
            // show it.
            messageEvent.value = -1
            return
        }
        // If the booking is not known locally, the method returns and nothing is sent.
        val book = findBook(bookId) ?: return
        val extraDestination = book.extraDestination
        // Only the first extra destination is checked, and a null isDropped counts as not dropped.
        // For example, extras [A(dropped=null)] go to processDropExtra, and [A(dropped=true)] go
        // to processDrop.
        if (!extraDestination.isNullOrEmpty() && extraDestination[0].isDropped() != true) {
            processDropExtra(bookId, location)
        } else {
            processDrop(bookId, location, book)
        }
    }

    val name: String?
        get() = repository.getName()

    fun getTrackingInfo(bookId: String): TrackingLocation {
        return repository.getTrackingLocation(bookId)
    }

    /**
     * Reports pickup of the passenger.
     */
    fun callPickup(book: Book, location: Location) {
        val bookId = book.bookId!!
        val tripId = book.tripId
        updateDriverLocation(bookId, location)
        // The distance recorded on the way to the pickup is sent as OTWdistance.
        val trackingLocation = repository.getOnTheWayTracking(bookId)
        val queries = JSONObject()
        queries.put("bookId", bookId)
        queries.put("tripId", tripId)
        val geo = JSONArray()
        geo.put(location.longitude)
        geo.put(location.latitude)
        queries.put("geo", geo)
        queries.put("OTWdistance", trackingLocation.getDistance())
        showLoading()
        CoroutineScope(Dispatchers.Main).safeLaunch(
            block = { repository.callPickup(queries) },
            onSuccess = {
                if (it.returnCode == 1) {
                    hideLoading()
                    // On code 1 the booking is set to status 4, and the trip to status 3 only when
                    // the booking has a trip id.
                    repository.updateBookStatus(bookId, 4)
                    if (!tripId.isNullOrEmpty()) {
                        repository.updateTripStatus(tripId, 3)
                    }
                    repository.saveLastLocation(location, bookId)
                    bookStatusEvent.value = Pair(bookId, 4)
                } else {
                    checkBookStatus(bookId)
                }
            },
            onError = {
                if (it is TimeoutException) {
                    checkBookStatus(bookId)
                } else {
                    showError()
                }
            })
    }

    fun getServiceType(type: String): ServiceType? {
        return repository.getServiceType(type)
    }

    /**
     * Sends the driver position for [bookId]; the geo array is latitude first.
     */
    fun updateDriverLocation(bookId: String?, location: Location?) {
        val queries = JSONObject()
        val geo = JSONArray()
        // Without a location, an empty geo array is still sent.
        if (location != null) {
            geo.put(location.latitude)
            geo.put(location.longitude)
        }
        JSONArray().put(bookId)
        queries.put("geo", geo)
        queries.put("bookId", bookId)
        CoroutineScope(Dispatchers.Main).safeLaunch(block = { repository.updateDriverLocation(queries) })
    }

    /**
     * Reports the drop-off at [destination] together with the recorded track.
     */
    fun callProcessDropOff(
        book: Book,
        distanceGG: Double,
        location: Location,
        pickup: Address,
        destination: Address
    ) {
        val bookId = book.bookId!!
        val trackingLocation = repository.getTrackingLocation(bookId)
        // The destination is changed in place: geoGps gets the actual position (longitude first)
        // and distanceTour gets the tracked distance, before it is serialized.
        destination.setGeoGps(doubleArrayOf(location.longitude, location.latitude))
        destination.setDistanceTour(trackingLocation.getDistance())
        // Gson turns every non-null Address field into a top-level key, and the booking keys are
        // added on top of that.
        val queries = JSONObject(Gson().toJson(destination))
        queries.put("distanceGG", distanceGG)
        queries.put("bookId", bookId)
        queries.put("tripId", book.tripId)
        queries.put("locationAge", location.time)
        queries.put("locationAccuracy", location.accuracy)
        queries.put("tracking", getJSONArray(trackingLocation.getLocations()))
        // No showLoading here, because processDrop already showed it.
        CoroutineScope(Dispatchers.Main).safeLaunch(
            block = { repository.callDropOff(queries) },
            onSuccess = {
                hideLoading()
                onDropOffResult(book, it)
                sendTrackingLog(
                    pickup.getLatLngString(),
                    destination.getLatLngString(),
                    trackingLocation.getLocations(),
                    trackingLocation.getDistance(),
                    bookId
                )
            },
            onError = {
                if (it is TimeoutException) {
                    checkBookStatus(bookId)
                } else {
                    showError()
                }
            })
    }

    fun getPhone(): LiveData<ArrayList<String>> = liveData {
        // The list holds either no number or exactly one.
        val phones = ArrayList<String>()
        val phone = repository.getPhoneNumber()
        if (!phone.isNullOrEmpty()) {
            phones.add(phone)
        }
        emit(phones)
    }

    fun storeTicket(ticket: Receipt) {
        repository.saveReceipt(ticket)
    }

    /**
     * Reports the drop-off at an extra destination.
     */
    fun callProcessDropOffExtra(bookId: String, destination: Address) {
        // As in callProcessDropOff, the serialized Address forms the base of the request, and
        // bookId is the only key added.
        val queries = JSONObject(Gson().toJson(destination))
        queries.put("bookId", bookId)
        CoroutineScope(Dispatchers.Main).safeLaunch(
            block = { repository.callDropOffExtra(queries) },
            onSuccess = {
                hideLoading()
                onDropOffExtraResult(bookId, it)
            },
            onError = {
                if (it is TimeoutException) {
                    checkBookStatus(bookId)
                } else {
                    showError()
                }
            })
    }

    /**
     * Emits the receipt of [bookId], preferring the stored copy over the network.
     */
    fun getReceipt(bookId: String): LiveData<Receipt?> = liveData {
        // A stored receipt is emitted at once, with no loading shown and no request sent.
        val saved = getTicket(bookId)
        if (saved != null) {
            emit(saved)
            return@liveData
        }
        val queries = JSONObject()
        queries.put("bookId", bookId)
        showLoading()
        val response = safeCall { repository.fetchReceipt(queries) }
        // A failed request hides loading through showError and emits null.
        if (response == null) {
            showError()
            emit(null)
            return@liveData
        }
        hideLoading()
        // A non-200 answer removes the booking locally and emits null.
        if (response.returnCode == 200) {
            val receipt = response.response!!
            repository.saveReceipt(receipt)
            emit(receipt)
        } else {
            repository.removeBook(bookId)
            emit(null)
        }
    }

    fun saveReceipt(ticket: Receipt) {
        // A receipt without a booking id throws NullPointerException.
        val bookId = ticket.getBookId()!!
        receipts[bookId] = ticket
        // An explicitly saved receipt clears the pending flag and tells observers that a receipt
        // was saved.
        isNeedCachedReceipts = false
        receiptSavedEvent.value = true
    }

    fun callSosToCc(latitude: Double, longitude: Double, bookId: String) {
        val objects = JSONObject()
        // The geo list is longitude first and is turned into a JSON array by JSONArray's
        // collection constructor.
        val geo = ArrayList<Double>()
        geo.add(longitude)
        geo.add(latitude)
        objects.put("geo", JSONArray(geo))
        objects.put("bookId", bookId)
        // Sent without loading and without callbacks, so the result is never shown.
        CoroutineScope(Dispatchers.Main).safeLaunch(block = { repository.sendSOS(objects) })
    }

    fun getCachedReceipt(bookId: String): Receipt? {
        return receipts[bookId]
    }

    fun setBookingService(bookId: String?, services: ArrayList<BookingService>) {
        repository.saveServices(bookId, services)
    }

    fun callFlightInfo(
        ident: String?,
        time: Long?,
        faFlightId: String?
    ): LiveData<FlightInfo> = liveData {
        // Loading is shown from inside the liveData block, so it only appears once the LiveData is
        // observed.
        showLoading()
        val queries = JSONObject()
        queries.put("ident", ident)
        // A null time removes the departuretime key.
        queries.put("departuretime", time)
        if (!faFlightId.isNullOrEmpty()) {
            queries.put("faFlightID", faFlightId)
        }
        val flightInfo = safeCall { repository.getFlightInfo(queries) }
        hideLoading()
        // On failure an error message is shown and nothing is emitted, so observers receive no
        // value.
        if (flightInfo == null) {
            showError()
        } else {
            emit(flightInfo)
        }
    }

    fun getNearbyPlace(latitude: Double, longitude: Double): LiveData<NearbyPlace> = liveData {
        // Longitude is passed before latitude to nearby.
        emit(repository.nearby(longitude, latitude))
    }

    fun uploadPhoto(
        file: File,
        bookId: String,
        type: Int,
        recipient: DeliveryInfo.Recipient?
    ): LiveData<Pair<Int?, List<String>>> = liveData {
        // Every value the collector produces is emitted again unchanged.
        UploadFileCollector(bookId, file, this@BooksViewModel, recipient, type).collect { emit(it) }
    }

    fun checkArrival(book: Book, location: Location): LiveData<BookActionResponse> = liveData {
        emit(repository.checkArrival(book, location))
    }

    val currentTrip: Trip?
        get() = repository.getCurrentTrip()

    fun sendBookAction(bookId: String, action: Int) {
        val queries = JSONObject()
        // Only the booking id goes into the body; the action code is passed to the repository as a
        // separate argument.
        queries.put("bookId", bookId)
        showLoading()
        CoroutineScope(Dispatchers.Main).safeLaunch(
            block = { repository.sendBookingAction(queries, action) },
            onSuccess = { hideLoading() },
            onError = {
                showError()
            })
    }

    val travelMode: String?
        get() = repository.getTravelMode()

    /**
     * Sends the new destination of [bookId] and emits it on success, or null
     * when the backend rejects it.
     */
    suspend fun changeDestination(
        scope: LiveDataScope<Address?>,
        destination: Address?,
        bookId: String?
    ) {
        // A null id or a booking not known locally returns without emitting and without changing
        // loading.
        if (bookId == null) {
            return
        }
        val book = findBook(bookId) ?: return
        val queries = JSONObject(Gson().toJson(destination))
        queries.put("bookId", bookId)
        queries.put("fleetId", book.fleetId)
        val response = safeCall { repository.changeDestination(queries) }
        hideLoading()
        // Only code 1 counts as success. A failed request or any other code emits null and leaves
        // the stored destination as it was.
        if (response == null || response.returnCode != 1) {
            scope.emit(null)
            return
        }
        // The new destination is stored locally only after the backend has accepted it.
        repository.updateDestination(bookId, destination)
        scope.emit(destination)
    }

    val driverId: String?
        get() = repository.getDriverId()

    /**
     * Asks the backend for the current state of [bookId].
     */
    fun checkBookStatus(bookId: String, reload: Boolean = false) {
        // This endpoint takes a map, like sendSms.
        val queries = HashMap<String, Any>()
        queries["bookId"] = bookId
        showLoading()
        CoroutineScope(Dispatchers.Main).safeLaunch(
            block = { repository.checkStatus(queries) },
            onSuccess = {
                hideLoading()
                onCheckStatus(it, bookId, reload)
            },
            onError = {
                handleError(it)
            })
    }

    fun getDeliveryEvent(): ObservableData<Pair<String, Int?>> {
        return deliveryEvent
    }

    fun getBookStatusEvent(): ObservableData<Pair<String, Int>> {
        return bookStatusEvent
    }

    /**
     * Applies a status response: finished or cancelled bookings are removed
     * with a message, others are saved when they still belong to this driver.
     */
    fun onCheckStatus(response: BookInfoResponse, bookId: String, reload: Boolean) {
        val book = response.response
        // Only a 200 answer with a booking body is applied. Anything else drops through to removal
        // with message code -2.
        if (response.returnCode == 200 && book != null) {
            // Statuses 7, 8, 9 and 10 end the booking: it is removed locally and a status-specific
            // text is shown.
            when (book.status) {
                7 -> {
                    repository.removeBook(bookId)
                    messageEvent.value = context.getString(R.string.book_completed_by_cc)
                }
                8 -> {
                    repository.removeBook(bookId)
                    messageEvent.value = context.getString(R.string.book_canceled_by_incident)
                }
                9 -> {
                    repository.removeBook(bookId)
                    messageEvent.value = context.getString(
                        R.string.book_no_show_by_cc,
                        response.returnCode.toString()
                    )
                }
                10 -> {
                    repository.removeBook(bookId)
                    val address = book.pickup!!.address
                    messageEvent.value = context.getString(R.string.book_canceled_by_operator, bookId, address)
                }
                else -> {
                    // A booking that is now held by a different driver user is removed and
                    // signalled with code -2 instead of being saved.
                    if (book.driverUserId != repository.getUserId()) {
                        repository.removeBook(bookId)
                        messageEvent.value = -2
                        return
                    }
                    repository.saveBook(book)
                    // For example, checkBookStatus(id) publishes (id, -1), and checkBookStatus(id,
                    // true) publishes (id, -2).
                    bookStatusEvent.value = Pair(bookId, if (!reload) -1 else -2)
                }
            }
            return
        }
        // This is also reached for a 200 answer with a null body.
        repository.removeBook(bookId)
        messageEvent.value = -2
    }

    fun collectGoodsBuyer(book: Book, location: Location, recipient: DeliveryInfo.Recipient?) {
        // A fixed client value of "buyer" is used, so collectGoods leaves out OTWdistance.
        collectGoods(book, location, recipient, "buyer")
    }

    val vehicleId: String?
        get() = repository.getVehicleId()

    /**
     * Reports collection of the goods, with the goods photos when there are any.
     */
    fun collectGoods(
        book: Book,
        location: Location,
        recipient: DeliveryInfo.Recipient?,
        client: String
    ) {
        val bookId = book.bookId!!
        val queries = JSONObject()
        val geo = JSONArray()
        val order = recipient?.getOrder()
        queries.put("bookId", bookId)
        queries.put("order", order)
        queries.put("client", client)
        // The on-the-way distance is only sent for clients other than "buyer".
        if (client != "buyer") {
            queries.put("OTWdistance", repository.getOnTheWayTracking(bookId).getDistance())
        }
        geo.put(location.longitude)
        geo.put(location.latitude)
        queries.put("geo", geo)
        val goodPhotos = book.goodPhotos
        // The photos key is only added when the booking has at least one goods photo.
        if (!goodPhotos.isNullOrEmpty()) {
            val photos = JSONArray()
            book.goodPhotos?.forEach { photo ->
                photos.put(photo)
            }
            queries.put("photos", photos)
        }
        // The position update is sent before the collect request and is not awaited.
        updateDriverLocation(bookId, location)
        CoroutineScope(Dispatchers.Main).safeLaunch(
            block = { repository.collectGoods(queries) },
            onSuccess = { response ->
                hideLoading()
                ConfirmBookingCallback(client, this, bookId, book, recipient)(response)
            },
            onError = {
                if (it is TimeoutException) {
                    checkBookStatus(bookId)
                } else {
                    showError()
                }
            })
    }

    val isNotification: Boolean
        get() = repository.isNotification()

    /** Sends the completion; the socket's answer ends the wait, the outcome comes as the paymentResult push (PaymentResponse). */
    fun completeBook(queries: JSONObject) {
        // The caller builds the whole body; this method only adds loading and error handling.
        showLoading()
        CoroutineScope(Dispatchers.Main).safeLaunch(
            block = { repository.complete(queries) },
            onSuccess = { hideLoading() },
            onError = {
                showError()
            })
    }

    val isAvailable: Boolean
        get() = repository.isAvailable()

    /**
     * Completes a delivery. Emits the recipient order on success, the failed
     * response otherwise.
     */
    fun completeDeliveryBook(
        book: Book,
        queries: JSONObject,
        recipient: DeliveryInfo.Recipient?
    ): LiveData<Pair<String, Serializable?>> = liveData {
        showLoading()
        // Any failure inside the block, including a booking without an id, is caught below, shows
        // the error message and emits nothing.
        try {
            val bookId = book.bookId!!
            val trackingLocation = repository.getTrackingLocation(bookId)
            // The tracking distance and rows are written into the caller's queries object itself.
            queries.put("distanceTour", trackingLocation.getDistance())
            queries.put("tracking", getJSONArray(trackingLocation.getLocations()))
            val complete = repository.completeDelivery(queries)
            hideLoading()
            // On code 1 with status "delivering", the booking is kept and only the matching
            // recipient is marked completed. Any other status removes the booking locally. Both
            // cases emit the same pair.
            if (complete.code == 1) {
                if (complete.status == "delivering") {
                    book.deliveryInfo?.getRecipients()?.forEach {
                        if (it.getOrder() == recipient?.getOrder()) {
                            it.setStatus("completed")
                        }
                    }
                    repository.updateDeliveryInfo(bookId, book.deliveryInfo)
                    emit(Pair(bookId, recipient?.getOrder()))
                } else {
                    repository.removeBook(bookId)
                    emit(Pair(bookId, recipient?.getOrder()))
                }
            } else {
                // On failure the response object itself is emitted as the second value, so
                // observers tell success (an Int? order) apart from failure by its type. For
                // example, ("B1", 2) versus ("B1", complete).
                emit(Pair(bookId, complete))
            }
        } catch (throwable: Throwable) {
            showError()
        }
    }

    val vehicles: List<VehicleInfo>
        get() = repository.getVehicles()

    fun resolvePlace(destination: Address?, bookId: String?): LiveData<Address?> = liveData {
        // The LiveData's own scope is passed in, so changeDestination can emit into it.
        changeDestination(this, destination, bookId)
    }

    /**
     * Marks the first extra destination as dropped when the backend accepted it.
     */
    fun onDropOffExtraResult(bookId: String, response: DropExtraResponse) {
        val code = response.code
        // A null code or any code other than 1 leads to a status check instead.
        if (code == null || code != 1) {
            checkBookStatus(bookId)
        } else {
            val book = findBook(bookId) ?: return
            // Only the first extra destination is marked dropped, and a one-element list holding
            // it is what gets stored.
            val destination = book.extraDestination!![0]
            destination.setDropped(true)
            repository.updateExtraDestination(bookId, arrayListOf(destination))
            // Status 4 is published again so the trip screen goes on toward the final destination.
            bookStatusEvent.value = Pair(bookId, 4)
        }
    }

    override fun onCleared() {
        super.onCleared()
        try {
            // Only the coroutine last stored in job is cancelled. Requests started through
            // safeLaunch keep running, and any error from cancel is swallowed.
            if (job?.isActive == true) {
                job?.cancel()
            }
        } catch (e: Throwable) {
        }
    }

    fun clearBookData(bookId: String) {
        repository.removeBook(bookId)
    }

    /**
     * Stores the receipt and finishes the booking when the drop-off succeeded.
     */
    fun onDropOffResult(book: Book, response: DropOffResponse) {
        val bookId = book.bookId!!
        // 200 is success for this endpoint. The receipt body is then required and is stored along
        // with the booking.
        if (response.returnCode == 200) {
            val tripId = book.tripId
            val receipt = response.response!!
            book.droppedOffTime = DateUtils.formatIso(Date())
            book.status = 5
            repository.saveReceipt(receipt)
            repository.saveBook(book)
            if (!tripId.isNullOrEmpty()) {
                // The trip moves to status 4 on drop-off, while pickup and no-show set it to 3.
                repository.updateTripStatus(tripId, 4)
            }
            bookStatusEvent.value = Pair(bookId, 5)
        } else {
            checkBookStatus(bookId)
        }
    }

    fun clearTripData(tripId: String) {
        repository.clearTrip(tripId)
    }

    /**
     * Handles the no-show answer: 1 ends the booking, 2 shows the no-show error.
     */
    fun onNoShowResult(bookId: String, tripId: String?, response: NoShowResponse) {
        when (response.returnCode) {
            1 -> {
                hideLoading()
                repository.removeBook(bookId)
                // Only an explicit false changes the shift status; null leaves it as it is.
                if (response.onShift == false) {
                    repository.setShiftStatus(2)
                }
                if (!tripId.isNullOrEmpty()) {
                    repository.updateTripStatus(tripId, 3)
                }
                // Status 9 is published after the booking has been removed locally.
                bookStatusEvent.value = Pair(bookId, 9)
            }
            2 -> {
                hideLoading()
                // Code 2 shows the specific no-show error message and leaves local state as it is.
                messageResIdEvent.value = R.string.error_no_show_message
            }
            else -> checkBookStatus(bookId)
        }
    }

    fun cancelBookRequest(bookId: String) {
        repository.resetTracking(bookId)
    }

    val isOnline: Boolean
        get() = repository.isOnline()

    fun endTrip(tripId: String) {
        // The trip is removed first and its data cleared afterwards, both through the repository.
        repository.removeTrip(tripId)
        clearTripData(tripId)
    }

    val isStatusLock: Boolean
        get() = repository.isStatusLock()

    /**
     * Reports delivery to a recipient, with the delivery photos when there are any.
     */
    fun callDeliver(book: Book, location: Location, recipient: DeliveryInfo.Recipient?) {
        val bookId = book.bookId!!
        val queries = JSONObject()
        val geo = JSONArray()
        val order = recipient?.getOrder()
        queries.put("bookId", bookId)
        queries.put("order", order)
        geo.put(location.longitude)
        geo.put(location.latitude)
        queries.put("geo", geo)
        val deliveryPhotos = book.deliveryPhotos
        // The photos key is only added when the booking has at least one delivery photo.
        if (!deliveryPhotos.isNullOrEmpty()) {
            val photos = JSONArray()
            book.deliveryPhotos?.forEach { photo ->
                photos.put(photo)
            }
            queries.put("photos", photos)
        }
        // The position update is sent before the deliver request and is not awaited.
        updateDriverLocation(bookId, location)
        CoroutineScope(Dispatchers.Main).safeLaunch(
            block = { repository.deliver(queries) },
            onSuccess = { response ->
                hideLoading()
                DeliveredCallback(book, this, bookId, recipient)(response)
            },
            onError = {
                showError()
            })
    }

    val isRegisterTrip: Boolean
        get() = repository.isRegisterTrip()

    /**
     * Requests a route and publishes it on [routeEvent]. A route error with
     * code 1 drops the current map provider.
     */
    fun displayRoute(
        context: Context,
        start: String,
        end: Array<String>,
        travelMode: String?
    ) {
        // This uses the context passed in, not the context field. Errors are ignored, and results
        // other than the two handled below change nothing.
        CoroutineScope(Dispatchers.Main).safeLaunch(
            block = {
                getApiClient(context).getDirectionsWithWaypoints(start, end, true, travelMode)
            },
            onSuccess = { response ->
                if (response is DirectionRoute) {
                    routeEvent.value = response
                } else if (response is RouteError && response.code == 1) {
                    // When the route answer is a RouteError with code 1, the API client is cleared
                    // and a new map token is fetched.
                    setApiClient(null)
                    fetchMapToken()
                }
            })
    }

    val isVerifyToStart: Boolean
        get() {
            val setting = repository.getVerifySetting()
            // A missing verify setting counts as off.
            return setting?.isTurnOnVerify ?: false
        }

    fun hasBookData(bookId: String): Boolean {
        return repository.hasBookData(bookId)
    }

    fun isBookDelivered(key: String?): Boolean {
        return repository.isSupported(key)
    }

    fun isEditTimes(): Boolean {
        return repository.isEditTimes()
    }

    fun isBookCancelled(key: String?): Boolean {
        return repository.isAllowed(key)
    }

    override fun onContextAttached(context: Context) {
        super.onContextAttached(context)
        // Only the application context is kept, so holding it in this singleton does not keep an
        // Activity alive; the lint suppression on the field covers that warning.
        this.context = context.applicationContext
    }

    fun getBookStartTime(bookId: String): Long {
        return repository.getStartTime(bookId)
    }

    val isRouteExist: Boolean
        get() = repository.isRouteExist()

    fun findBook(bookId: String?): Book? {
        return repository.getBook(bookId)
    }

    val isAutoAccept: Boolean
        get() = repository.isAutoAccept()

    fun getBookingFinished(tripId: String): LiveData<Trip?> = liveData {
        // Unlike callFlightInfo, a failure shows the error and still emits null.
        val trip = safeCall { repository.getBookingFinished(tripId) }
        if (trip == null) {
            showError()
        }
        emit(trip)
    }

    val isSyncing: Boolean
        get() = repository.isSyncing()

    val countdownSeconds: Int
        get() = repository.getAddressParts()

    val cancelWOD: Boolean
        get() = repository.isCancelWOD()

    val currentBookId: String?
        get() = repository.getCurrentBookId()

    val is24Format: Boolean
        get() = repository.is24Format()

    val isDriverVerified: Boolean
        get() = repository.isDriverVerified()

    val isPaymentEnabled: Boolean
        get() = repository.isPaymentEnabled()

    fun getDriverName(): String? = repository.getDriverName()

    fun getDriverCurrency(): String? = repository.getDriverCurrency()

    fun getDriverEmail(): String? = repository.getDriverEmail()

    fun getDriverToken(): String? = repository.getDriverToken()

    fun getDriverPhone(): String? = repository.getDriverPhone()

    fun getDriverVehicle(): String? = repository.getDriverVehicle()

    fun getBookDriverDistanceUnit(): String? = repository.getDistanceUnit()

    fun isCashEnabled(): Boolean = repository.isCashEnabled()

    fun getBookPreferences(currencyISO: String?): BookPreferences? = repository.getBookPreferences(currencyISO)

    fun isPaymentLimitEnabled(): Boolean = repository.isPaymentLimitEnabled()

    fun getPaymentLimit(currencyISO: String?): Double = repository.getPaymentLimit(currencyISO)

    fun getGatewayConfigs(): List<GatewayConfig>? = repository.getGatewayConfigs()

    /**
     * The configuration of the payment gateway of type [name], or null when the fleet has none.
     */
    fun getGatewayConfig(name: String): GatewayConfig? =
        getGatewayConfigs()?.firstOrNull { it.type == name }

    /** The driver's credit wallets. */
    fun getBookingList(): List<CreditWallet>? = repository.getCreditWallets()

    /** The driver's cash wallets. */
    fun getUnassignedJobs(): List<CreditWallet>? = repository.getCashWallets()

    /** Whether photos of a booking are still waiting to be uploaded. */
    fun hasPendingUpload(): Boolean = repository.hasPendingUpload()

    /** Whether [bookId] already has its receipt. */
    fun hasReceipt(bookId: String): Boolean = repository.hasReceipt(bookId)

    /** How many times the super-helper guide has been shown. */
    fun getRouteCount(): Int = repository.getRouteCount()

    fun setRouteCount(count: Int) {
        repository.setRouteCount(count)
    }

    /** Forgets the stored share-location state of [bookId] before it is drawn again. */
    fun clearBookState(bookId: String) {
        repository.clearBookState(bookId)
    }

    /** The street-hailing fare for [book] driven so far up to [location]. */
    fun loadBookRoute(book: Book, location: Location): LiveData<RouteTimes?> =
        flow<RouteTimes?> { StreetEtaFlowCollector(book, this@BooksViewModel, location).collect(this) }.asLiveData()

    /**
     * Asks the backend to cancel [bookId]; the pricing type picks the cancel request. The booking
     * state is checked again once the backend answered.
     */
    fun requestCountdown(bookId: String, pricingType: Int?) {
        // A null pricing type is passed on as 0.
        val queries = JSONObject()
        queries.put("bookId", bookId)
        showLoading()
        val cancel = CancelBookingContinuation(pricingType ?: 0, this, queries)
        // After success, checkBookStatus shows loading again and decides what the UI sees.
        CoroutineScope(Dispatchers.Main).safeLaunch(
            block = { cancel() },
            onSuccess = {
                hideLoading()
                checkBookStatus(bookId)
            },
            onError = {
                showError()
            })
    }

    /**
     * Runs [block] off the main thread; [onSuccess] gets its result and [onError] any failure.
     */
    private fun <R> CoroutineScope.safeLaunch(
        block: suspend () -> R,
        onSuccess: (R) -> Unit = {},
        onError: (Throwable) -> Unit = {}
    ): Job = launch {
        // block runs on Dispatchers.IO, and the callbacks run back in the launching scope's Main
        // context.
        val result = try {
            withContext(Dispatchers.IO) { block() }
        } catch (e: CancellationException) {
            // Cancellation is rethrown, so cancelling a coroutine never reaches onError.
            throw e
        } catch (e: Throwable) {
            onError(e)
            return@launch
        }
        // onSuccess is outside the try, so an exception thrown inside it does not reach onError.
        onSuccess(result)
    }

    /**
     * Runs [block] off the main thread and gives null when it fails.
     */
    private suspend fun <R> safeCall(block: suspend () -> R): R? = try {
        // A block that itself returns null cannot be told apart from a failure.
        withContext(Dispatchers.IO) { block() }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        null
    }

    /**
     * Hides loading and shows the generic connection error.
     */
    private fun showError() {
        hideLoading()
        // Every request failure handled by showError ends in this one generic connection message.
        messageResIdEvent.value = R.string.error_connection
    }

    private fun handleError(e: Throwable) {
        hideLoading()
        showError(e)
    }

    /** The hint link of the first menu item that has one, or "". */
    fun findRuleUrlHint(menu: MenuItemsResponse): String =
        menu.categories.orEmpty().flatMap { it.items.orEmpty() }.mapNotNull { it.rules?.urlHint }.firstOrNull { it.isNotEmpty() } ?: ""
}
