/*
 * Holds the state of a delivery job's screen. Each action builds a request map or JSON object,
 * runs it through ViewUtils.launch on viewModelScope, and publishes the outcome into one of the
 * LiveData2 fields the view observes. Accepting or starting a job also changes the passed Book in
 * place (its status code and trip flag) and hands it to the repository. The route calls get a map
 * client from getApiClient, and on a RouteError with code 1 they drop that client and call
 * fetchMapToken. The read-only properties at the end query the repository on every access.
 */
package unnamed

import android.content.Context
import android.location.Location
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

class DeliveryViewModel @Inject constructor() : AppViewModel() {

    /**
     * Receives the raw startJob response whatever its returnCode, so observers must check the code
     * themselves.
     */
    val startJobResult = LiveData2<JobStartResponse>()
    /**
     * Set after every completed acceptOrder response, successful or not.
     */
    val acceptOrderResult = LiveData2<ApiResponse2>()
    val bookInfoResult = LiveData2<Book>()
    val menuItemsTitle = LiveData2<String?>()
    val menuDetailResult = LiveData2<MenuDetailResponse>()
    val routeDisplayResult = LiveData2<DirectionRoute>()
    val checkDistanceResult = LiveData2<DirectionRoute>()
    val directionResult = LiveData2<DirectionRoute>()

    fun loadBookInfo(bookId: String?) {
        // A null id returns before the loading indicator is shown and before any request is made.
        if (bookId == null) return
        val params = HashMap<String, Any>()
        params["bookId"] = bookId
        showLoading()
        ViewUtils.launch(viewModelScope, { repository.fetchSubscriptions(params) }, { response ->
            hideLoading()
            bookInfoResult.value = response.response
        }, onError = { showError(it) })
    }

    fun acceptOrder(book: Book, location: Location) {
        showLoading()
        val params = HashMap<String, Any>()
        // Throws NullPointerException if the book has no id.
        params["bookId"] = book.bookId!!
        // Geo is sent as longitude first, then latitude.
        params["geo"] = listOf(location.longitude, location.latitude)
        ViewUtils.launch(viewModelScope, { repository.fetchLegs(params) }, {
            hideLoading()
            // Only returnCode 200 counts as success here, while startJob treats 1 as success.
            if (it.returnCode == 200) {
                // Reservations get status 2 without starting the trip or touching the repository
                // counter.
                if (book.isReservation) {
                    book.isStartTrip = false
                    book.status = 2
                } else {
                    repository.setCount(1)
                    book.isStartTrip = true
                    if (book.isFoodOrMart) {
                        book.status = 18
                    } else if (book.deliveryInfo?.isShopForYou == true && book.deliveryInfo?.cashOnPickUp == false) {
                        book.status = 15
                    } else {
                        book.status = 3
                    }
                }
                // The book is marked not canceled before the repository receives it.
                book.canceled = 0
                repository.isBookSaved(book)
            }
            acceptOrderResult.value = it
        }, onError = { clearError() })
    }

    fun startJob(book: Book?, location: Location?) {
        // Nothing happens without both a book and its id, but the location is optional and geo is
        // left out when it is null.
        if (book == null) return
        val bookId = book.bookId ?: return
        val params = JSONObject()
        params.put("bookId", bookId)
        if (location != null) {
            val geoArray = JSONArray()
            geoArray.put(location.longitude)
            geoArray.put(location.latitude)
            params.put("geo", geoArray)
        }
        showLoading()
        ViewUtils.launch(viewModelScope, { repository.sendNotification(params) }, {
            hideLoading()
            if (it.returnCode == 1) {
                val isFoodOrMart = book.isFoodOrMart
                // Same choice as in acceptOrder: food or mart gives 18, shop-for-you with
                // cashOnPickUp false gives 15, and everything else gives 3. For example, a parcel
                // whose deliveryInfo is null gets 3.
                val status = when {
                    isFoodOrMart -> 18
                    book.deliveryInfo?.isShopForYou == true && book.deliveryInfo?.cashOnPickUp == false -> 15
                    else -> 3
                }
                book.status = status
                repository.setCount(1)
                book.isStartTrip = true
                repository.saveBook(book)
            }
            startJobResult.value = it
        }, onError = { clearError() })
    }

    /**
     * Runs without a loading indicator.
     */
    fun loadMenuDetail(menuData: DeliveryInfo.MenuData, currencyISO: String) {
        val params = HashMap<String, Any>()
        params["currency"] = currencyISO
        params["items"] = menuData.selectedItems
        ViewUtils.launch(viewModelScope, { repository.fetchWallet(params) }, {
            menuDetailResult.setValue(it)
        }, onError = {
            menuDetailResult.clearValue()
            clearError()
        })
    }

    /**
     * Identical to checkDistanceToPickUp except for the LiveData it fills. No onError handler is
     * passed.
     */
    fun displayRoute(context: Context, start: String, end: Array<String>) {
        ViewUtils.launch(viewModelScope, {
            val client = getApiClient(context)
            client.getDirectionsWithWaypoints(
                start,
                end,
                true,
                repository.registrationId
            )
        }, { result ->
            when (result) {
                is DirectionRoute -> routeDisplayResult.value = result
                is RouteError -> if (result.code == 1) {
                    // The client is cleared before the token fetch so that the next getApiClient
                    // call builds a fresh one.
                    setApiClient(null)
                    fetchMapToken()
                } else {
                    clearError()
                }
            }
        })
    }

    fun checkDistanceToPickUp(context: Context, start: String, end: Array<String>) {
        ViewUtils.launch(viewModelScope, {
            val client = getApiClient(context)
            client.getDirectionsWithWaypoints(
                start,
                end,
                true,
                repository.registrationId
            )
        }, {
            when (it) {
                is DirectionRoute -> checkDistanceResult.value = it
                is RouteError -> if (it.code == 1) {
                    setApiClient(null)
                    fetchMapToken()
                } else {
                    clearError()
                }
            }
        })
    }

    fun loadDirection(context: Context, startPoint: String, endPoint: String) {
        ViewUtils.launch(viewModelScope, {
            val apiClient = getApiClient(context)
            apiClient.getDirections(startPoint, endPoint, true, repository.registrationId)
        }, {
            hideLoading()
            // Any result other than a DirectionRoute is dropped without notifying observers.
            if (it is DirectionRoute) {
                directionResult.value = it
            }
        }, onError = { clearError() })
    }

    fun loadMenuItems(menuId: String?, currencyISO: String) {
        // A null menu id leaves menuItemsTitle unchanged.
        if (menuId == null) return
        ViewUtils.launch(viewModelScope, { repository.fetchFares(menuId, currencyISO) }, {
            menuItemsTitle.value = findUrlHint(it)
        }, onError = { menuItemsTitle.clearValue() })
    }

    // URL hint of the first item whose rules use the cash-on-pickup or cash-on-delivery field
    fun findUrlHint(response: MenuResponse?): String? {
        // Stays null for a null response, null categories or no matching item. Categories whose
        // items are null are skipped.
        var urlHint: String? = null
        if (response != null) {
            val categories = response.categories
            if (categories != null) {
                // Categories are scanned in order and the first match wins, so an item in category
                // 0 beats one in category 1 even if both match.
                for (category in categories) {
                    val item = category.items?.let {
                        it.find { item ->
                            item.rules?.fieldKey == "cashOnPickup" || item.rules?.fieldKey == "cashOnDelivery"

                        }
                    }
                    if (item != null) {
                        urlHint = item.rules?.urlHint
                        break
                    }
                }
            }
        }
        return urlHint
    }

    /**
     * These properties are not cached, so each read reflects the repository's current value.
     */
    val isAutoAssign: Boolean
        get() = repository.isReachable

    val orderNumber: String?
        get() = repository.identifier

    val isOnline: Boolean
        get() = repository.isCanceled

    val isLocationEnabled: Boolean
        get() = repository.isEligible

    val isPickupReady: Boolean
        get() = repository.isClosed

    /**
     * True when repository.isEnabledFlag(true) returns false.
     */
    val isBlocked: Boolean
        get() = !repository.isEnabledFlag(true)

    val estimatedCharge: Double?
        get() = repository.rate

    val activeCount: Int
        get() = repository.maxCount

    val deliveryState: String?
        get() = repository.token

    /** The fleet's distance unit (km or mi). */
    val distanceUnit: String?
        get() = repository.getDistanceUnit()

    /** The clock format of times shown to the driver: 24-hour or with AM/PM. */
    val timeFormat: Boolean
        get() = repository.is24HourFormat()

    val fleetName: String?
        get() = repository.getFleetName()
}
