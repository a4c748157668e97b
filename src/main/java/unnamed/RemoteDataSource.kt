/*
 * Routes the app's remote calls through one injected singleton. HTTP calls go to AppApi or MenuApi
 * against host prefixes read from SqlPersistentStore on each call. Real-time calls go to
 * SocketClient as a named event with a JSON payload and a type to decode the reply into. Most HTTP
 * calls are wrapped in retryIO, which retries once after starting a token refresh when the server
 * answers invalid_request. refreshToken builds its grant through requestToken from the stored
 * account and writes the result back to the store, and the shared refreshJob keeps refreshes from
 * overlapping.
 */
package unnamed

import android.content.Context
import android.location.Location
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Response

/**
 * Holds no cached connection data of its own: hosts, tokens and account details are read from
 * dbSource when a call runs, so changes saved there apply to the next request.
 */
@Singleton
class RemoteDataSource @Inject constructor(
    private val menuApi: MenuApi,
    private val appApi: AppApi,
    private val gson: Gson,
    private val socket: SocketClient,
    private val dbSource: SqlPersistentStore,
    private val context: Context
) {
    /**
     * A getter, not a stored value, so each access reads the current host from the store; a server
     * switch saved there takes effect on the next call without rebuilding this object.
     */
    private val baseUrl: String get() = dbSource.baseUrl()
    /**
     * Read per access like baseUrl; only the two menu calls build URLs on it.
     */
    private val menuUrl: String get() = dbSource.menuUrl()
    /**
     * Read per access; the report, inbox, settlement and history calls use this host instead of
     * baseUrl.
     */
    private val reportUrl: String get() = dbSource.reportUrl()

    /**
     * Runs before a fleet is stored, so it posts to the server passed in rather than to baseUrl.
     * It is not wrapped in retryIO, so any HTTP error reaches the caller directly.
     */
    suspend fun checkFleetCode(
        server: String, fleetId: String, countryCode: String?, location: Location?, appName: String?
    ): LoginResult {
        // Optional keys are left out rather than sent empty: a null or "" countryCode or appName
        // adds nothing to the map.
        val args = HashMap<String, Any>()
        args["fleetId"] = fleetId
        if (!countryCode.isNullOrEmpty()) {
            args["countryCode"] = countryCode
        }
        if (!appName.isNullOrEmpty()) {
            args["appName"] = appName
        }
        args["platform"] = "android"
        if (location != null) {
            // The order is longitude first, then latitude. For example, latitude 10.5 and
            // longitude 106.7 give [106.7, 10.5].
            args["geo"] = doubleArrayOf(location.longitude, location.latitude)
        }
        return appApi.fleetInfo("$server/api/fleet/info", args).apply {
            // Global zones are saved whatever the return code, so they are stored even when the
            // fleet check fails.
            dbSource.saveGlobalZones(this.globalZones)
            // The fleet info and its server are persisted only on returnCode 200; otherwise the
            // result is just returned to the caller.
            if (returnCode == 200) {
                dbSource.saveFleetInfo(this.fleetId, server, this)
            }
        }
    }

    /**
     * Looks up a fleet on an explicit server. Unlike checkFleetCode, it does not save global
     * zones, and it has no retry.
     */
    suspend fun getFleetInfoById(fleetId: String, server: String): LoginResult {
        val data = hashMapOf<String, Any>()
        data["fleetId"] = fleetId
        return appApi.fleetById("$server/api/fleet/get-by-id", data).apply {
            if (returnCode == 200) {
                dbSource.saveFleetInfo(this.fleetId, server, this)
            }
        }
    }

    suspend fun checkBankingStatus(data: HashMap<String, Any>): BankVerificationState {
        // Retried through retryIO: one extra attempt after a token refresh when the server rejects
        // the call as invalid_request.
        return retryIO { appApi.checkStripeAchToken("$baseUrl/api/v3/check_stripe_ACHToken", data) }
    }

    /**
     * Socket calls in this class pass an event name, the caller's JSON payload and the class to
     * decode the reply into; the result type of each method is that class.
     */
    suspend fun cabHailing(data: JSONObject): Booking {
        return socket.request("cabHailing", data, Booking::class.java)
    }

    suspend fun updateDriverLocation(data: HashMap<String, Any>): Any {
        // The URL string is built inside the retried block, so a retry re-reads baseUrl.
        return retryIO { appApi.driverLocation("$baseUrl/api/location/f1", data) }
    }

    suspend fun getDefaultTopUpValue(fleetId: String): TopUpValue {
        // Called directly rather than through retryIO, so an invalid_request error is not followed
        // by a token refresh here.
        return appApi.defaultTopUp("$baseUrl/api/setting/default_value_topup", fleetId)
    }

    suspend fun cancel(data: JSONObject): Any {
        return socket.requestAction("cancel", data, Any::class.java)
    }

    suspend fun complete(data: JSONObject): Any {
        return socket.requestAction("complete", data, Any::class.java)
    }

    suspend fun drop(data: JSONObject): TicketDetail {
        return socket.request("drop", data, TicketDetail::class.java)
    }

    suspend fun dropExtraDestination(data: JSONObject): DropExtraResponse {
        return socket.request("dropExtraDestination", data, DropExtraResponse::class.java)
    }

    suspend fun sos(data: JSONObject): Any {
        return socket.request("sos", data, Any::class.java)
    }

    suspend fun pickup(data: JSONObject): PickupResponse {
        return socket.request("pickup", data, PickupResponse::class.java)
    }

    suspend fun sendChat(data: JSONObject): ChatMessage {
        return socket.sendMessage("chat", data, ChatMessage::class.java)
    }

    suspend fun getListQueue(data: JSONObject): ArrayList<QueueModel> {
        // Uses a TypeToken instead of a Class because a Class cannot carry the QueueModel element
        // type of a generic list, and Gson needs it to build the right elements.
        return socket.requestType("getListQueue", data, object : TypeToken<ArrayList<QueueModel>>() {}.type)
    }

    suspend fun startTrip(data: JSONObject): StartTripResponse {
        return socket.request("startTrip", data, StartTripResponse::class.java)
    }

    fun setActiveBook(bookId: String) {
        // Not a suspend call; it hands the booking id to the socket client and returns at once.
        socket.setActiveBook(bookId)
    }

    suspend fun deleteListInbox(data: JSONObject): Any {
        return socket.request("deleteListInbox", data, Any::class.java)
    }

    suspend fun driverCancel(data: JSONObject): Any {
        return socket.requestAction("driver_cancel", data, Any::class.java)
    }

    suspend fun received(data: JSONObject): Any {
        return socket.emit("received", data, Any::class.java)
    }

    suspend fun noShowCountDown(data: JSONObject): CountdownResponse {
        return socket.request("noShowCountDown", data, CountdownResponse::class.java)
    }

    suspend fun noShow(data: JSONObject): NoShowResponse {
        return socket.request("noShow", data, NoShowResponse::class.java)
    }

    suspend fun arriveBooking(data: JSONObject): CountdownResponse {
        return socket.request("arrive_booking", data, CountdownResponse::class.java)
    }

    suspend fun checkIntercity(): IntercityNotifications {
        return retryIO {
            appApi.intercityNotifications(
                "$baseUrl/api/v3/intercity/notifications", "all"
            )
        }
    }

    suspend fun referUser(data: JSONObject): ReferUserResponse {
        // Opens the socket on the current baseUrl first; connectSocket returns without effect if
        // it is already connected, so repeated calls are cheap.
        connectSocket(baseUrl)
        return socket.requestDirect("refer_user", data, ReferUserResponse::class.java)
    }

    suspend fun acceptJob(data: HashMap<String, Any>, isPreBooking: Boolean): BookResponse {
        // The flag picks the endpoint: true posts to accept_pre, false to accept. Both branches
        // get the same single retry.
        return if (isPreBooking) {
            retryIO { appApi.acceptPre("$baseUrl/api/v3/booking/accept_pre", data) }
        } else {
            retryIO { appApi.accept("$baseUrl/api/v3/booking/accept", data) }
        }
    }

    suspend fun deny(data: JSONObject): Any {
        return socket.emit("deny", data, Any::class.java)
    }

    suspend fun denyBooking(data: ArrayList<HashMap<String, Any>>): Any {
        // Takes a list of maps, one per booking, and is sent without retryIO, so errors reach the
        // caller directly.
        return appApi.denyBooking("$baseUrl/api/v3/marketplace/deny_booking", data)
    }

    suspend fun startTripIntercity(data: JSONObject): StartTripIntercityResponse {
        return socket.request("startTripIntercity", data, StartTripIntercityResponse::class.java)
    }

    suspend fun cancelTripIntercity(data: JSONObject): CancelResponse {
        return socket.request("cancelTripIntercity", data, CancelResponse::class.java)
    }

    suspend fun getFleetInfo(data: JSONObject): VehicleInfo {
        return socket.request("getFleetInfo", data, VehicleInfo::class.java)
    }

    suspend fun sendMailApp(data: JSONObject): Any {
        return socket.request("sendMailApp", data, Any::class.java)
    }

    suspend fun editProfile(data: JSONObject): ProfileResponse {
        return socket.request("editProfile", data, ProfileResponse::class.java)
    }

    suspend fun getTicketDetail(data: JSONObject): TicketDetail {
        return socket.request("ticketDetail", data, TicketDetail::class.java)
    }

    suspend fun readInbox(data: JSONObject): Any {
        return socket.emit("readInbox", data, Any::class.java)
    }

    suspend fun changePassword(data: JSONObject): ChangePasswordResponse {
        return socket.request("changePassword", data, ChangePasswordResponse::class.java)
    }

    suspend fun getMyTrips(data: JSONObject): ConfirmedResponse {
        // A TypeToken is used here for a non-generic type, so it yields the same result as passing
        // the class.
        return socket.requestType("getMyTrips", data, object : TypeToken<ConfirmedResponse>() {}.type)
    }

    suspend fun deleteListCreditToken(data: JSONObject): DeleteResponse {
        return socket.request("deleteListCreditToken", data, DeleteResponse::class.java)
    }

    suspend fun getSosPhoneNumber(data: JSONObject): NearbyPlace {
        return socket.request("getSOSPhoneNumber", data, NearbyPlace::class.java)
    }

    suspend fun createCreditToken(data: JSONObject): CreditTokenResponse {
        return socket.request("createCreditToken", data, CreditTokenResponse::class.java)
    }

    suspend fun getListCard(data: JSONObject): CardListResponse {
        return socket.request("getListCard", data, CardListResponse::class.java)
    }

    suspend fun getCars(data: JSONObject): List<LicensePlate> {
        return socket.requestType("getCars", data, object : TypeToken<List<LicensePlate>>() {}.type)
    }

    suspend fun accept(data: JSONObject, isPreBooking: Boolean): BookResponse {
        // The socket twin of acceptJob: the flag selects the acceptPre or accept event.
        return if (isPreBooking) {
            socket.request("acceptPre", data, BookResponse::class.java)
        } else {
            socket.request("accept", data, BookResponse::class.java)
        }
    }

    suspend fun pushLanguage(data: HashMap<String, Any>): Any {
        return retryIO { appApi.updateLanguage("$baseUrl/api/v3/setting/update_language", data) }
    }

    suspend fun checkIntercityInList(): IntercityNotifications {
        return retryIO { appApi.intercityRouteNotifications("$baseUrl/api/v3/intercity/route-notifications") }
    }

    suspend fun searchRoute(departure: String, arrival: String): List<RouteModel> {
        return retryIO {
            // The last argument is the fixed string "preferred" on every search; only departure
            // and arrival come from the caller.
            appApi.searchRoutes(
                "$baseUrl/api/v3/intercity/search-routes", departure, arrival, "preferred"
            )
        }
    }

    suspend fun getAboutSetting(data: HashMap<String, Any>): AboutData {
        return retryIO { appApi.about("$baseUrl/api/v3/about/get_content", data) }
    }

    suspend fun getDocuments(data: JSONObject): ArrayList<Document> {
        return socket.requestType("get_documents", data, object : TypeToken<ArrayList<Document>>() {}.type)
    }

    suspend fun getEarning(data: HashMap<String, Any>): EarningResponse {
        return retryIO { appApi.driverEarning("$reportUrl/api/v1/report/driver-earning", data) }
    }

    suspend fun sendSms(data: HashMap<String, Any>): Any {
        return retryIO { appApi.sendSms("$baseUrl/api/v3/emergency/send_sms", data) }
    }

    suspend fun getListInbox(data: HashMap<String, Any>): InboxListResponse {
        return retryIO { appApi.inboxApp("$reportUrl/api/v1/report/get-inbox-app", data) }
    }

    suspend fun getContacts(): ContactsResponse {
        return retryIO { appApi.contacts("$baseUrl/api/v3/emergency/get_contacts") }
    }

    suspend fun addContact(data: HashMap<String, Any>): Any {
        return retryIO { appApi.addContact("$baseUrl/api/v3/emergency/add_contact", data) }
    }

    suspend fun getInboxDetail(contentId: String): InboxMessage {
        // contentId is pasted into the URL path as given; this method does no encoding or checking
        // of it.
        return retryIO { appApi.inboxContent("$reportUrl/api/v1/object/InboxContent/$contentId") }
    }

    suspend fun removeContact(data: HashMap<String, Any>): Any {
        return retryIO { appApi.removeContact("$baseUrl/api/v3/emergency/remove_contact", data) }
    }

    suspend fun trackNotify(data: HashMap<String, Any>): Any {
        return retryIO { appApi.trackNotification("$baseUrl/api/notification_tracking", data) }
    }

    suspend fun getReceipt(data: HashMap<String, Any>): ReceiptListResponse {
        return retryIO {
            appApi.ticketsByDriverAndStatus("$reportUrl/api/v1/report/list-tickets-by-driver-and-status", data)
        }
    }

    suspend fun getCashWalletInfo(data: HashMap<String, Any>): BonusTopUpResponse {
        return retryIO { appApi.cashWalletInfo("$baseUrl/api/v3/cash_wallet_info", data) }
    }

    suspend fun getReferralHistoryNew(data: HashMap<String, Any>): ReferralResponse {
        return retryIO { appApi.referralHistory("$reportUrl/api/v1/report/app-referral-history", data) }
    }

    suspend fun getRouteDetail(id: String, number: Int, tripType: String): RouteInfo {
        // The route id goes into the path, while number and tripType are passed to the API method
        // as separate arguments.
        return retryIO { appApi.routeDetail("$baseUrl/api/v3/intercity/routes/$id", number, tripType) }
    }

    suspend fun getContentShareReferral(
        fleetId: String,
        promo: String?,
        code: String?,
        server: String
    ): ShareReferralResponse {
        // Uses the server argument instead of baseUrl, so it can run against a host other than the
        // stored one.
        return retryIO { appApi.referralSocial("$server/api/setting/referral_social", fleetId, promo, code) }
    }

    suspend fun getCashWalletHistory(data: HashMap<String, Any>): CashWalletHistory {
        return retryIO { appApi.transactionHistory("$reportUrl/api/v1/report/transaction-history", data) }
    }

    suspend fun getSettlementReport(data: HashMap<String, Any>): SettlementHistoryResponse {
        return retryIO { appApi.settlementHistory("$reportUrl/api/v1/report/get-settlement-history", data) }
    }

    suspend fun getListRoute(page: Int, type: String): List<RouteModel> {
        return retryIO { appApi.routes("$baseUrl/api/v3/intercity/routes", page, type) }
    }

    suspend fun uploadImageChat(part: MultipartBody.Part, requestBody: RequestBody): List<String> {
        // The argument order to chatUpload is requestBody first, then part, which is the reverse
        // of this method's parameters.
        return retryIO { appApi.chatUpload("$baseUrl/api/v3/chat/upload", requestBody, part) }
    }

    suspend fun getReport(data: HashMap<String, Any>): ReportDetail {
        return retryIO { appApi.ticketsByDriver("$reportUrl/api/v1/report/list-tickets-by-driver", data) }
    }

    suspend fun sendTrackOnline(log: JsonElement): Response<Void> {
        // Its return type is a Retrofit Response, so a non-2xx status comes back as a Response
        // rather than as an HttpException. retryIO therefore only retries here on exceptions, not
        // on error statuses.
        return retryIO { appApi.distanceTime("$baseUrl/api/v3/tracking/distance_time", log) }
    }

    suspend fun getListTripsOfRoute(
        page: Int, limit: Int, routeId: String, routeNumber: Int
    ): List<IntercityTrip> {
        return retryIO {
            appApi.tripsOfRoute(
                "$baseUrl/api/v3/intercity/trips", routeId, routeNumber, page, limit
            )
        }
    }

    suspend fun topUpForPax(data: HashMap<String, Any>): PaxTopUpResponse {
        return retryIO { appApi.driverTopUpPax("$baseUrl/api/v3/driver_topup_pax", data) }
    }

    /** The driver's settings (face-mask check on opening the app) for where the driver is. */
    suspend fun getDriverSetting(data: HashMap<String, Any>): SettingModel? {
        // The result is nullable and is passed through unchanged, so a null body reaches the
        // caller as null.
        return retryIO { appApi.driverSetting("$baseUrl/api/v3/setting/driver", data) }
    }

    /** The fleet's settings where the driver is. */
    suspend fun getLocationSetting(data: HashMap<String, Any>): FleetSetting.LocationSetting {
        return retryIO { appApi.locationSetting("$baseUrl/api/v3/setting/location", data) }
    }

    suspend fun getFaceMaskAuthSetting(data: HashMap<String, Any>): AppSettings.MaskFaceSetting? {
        return retryIO { appApi.faceMaskSetting("$baseUrl/api/v3/setting/facemask", data) }
    }

    suspend fun verifyFaceMask(part: MultipartBody.Part): FaceMaskResponse? {
        return retryIO { appApi.checkFaceMask("$baseUrl/api/v3/setting/check_facemask", part) }
    }

    suspend fun getInboxUnread(data: HashMap<String, Any>): InboxUnreadResponse {
        return retryIO { appApi.inboxNotification("$reportUrl/api/v1/report/inbox-notification", data) }
    }

    suspend fun otherApps(data: HashMap<String, Any>): Any {
        return retryIO { appApi.otherApps("$baseUrl/api/v3/setting/other_apps", data) }
    }

    suspend fun uploadDocumentStripe(gateway: HashMap<String, Any>): GatewayFileResponse? {
        // The gateway map is forwarded as the request body; a null result is passed through.
        return retryIO { appApi.gatewayFile("$baseUrl/api/v3/gateway_file_id", gateway) }
    }

    suspend fun getLogLevel(device: String): LogLevelResponse? {
        // Not retried, and the result may be null.
        return appApi.logLevel("$baseUrl/api/log_level", device)
    }

    suspend fun getBook(data: HashMap<String, Any>): BookInfoResponse {
        return retryIO { appApi.bookInfo("$baseUrl/api/v3/booking/get_info", data) }
    }

    suspend fun updateBankingInfo(data: HashMap<String, Any>): SaveBankResponse {
        return retryIO { appApi.updateBankProfile("$baseUrl/api/v3/update_bank_profile", data) }
    }

    suspend fun removeBankingInfo(data: HashMap<String, Any>): Any {
        // Sent once without retryIO, so a rejected token is not refreshed before the error
        // surfaces.
        return appApi.removeBankProfile("$baseUrl/api/v3/remove_bank_profile", data)
    }

    suspend fun getBanners(data: HashMap<String, Any>?): List<Banner> {
        // A null map is passed to the API as is; this method adds no default body.
        return retryIO { appApi.banners("$baseUrl/api/v3/setting/get_banner_ads", data) }
    }

    suspend fun getShortLinkShare(data: HashMap<String, Any>): ShortUrlInfo {
        return retryIO { appApi.deeplink("$baseUrl/api/v3/deeplink", data) }
    }

    suspend fun getTripDetail(id: String): IntercityTrip {
        return retryIO { appApi.tripDetail("$baseUrl/api/v3/intercity/trips/$id") }
    }

    suspend fun getBookingsFinished(id: String): IntercityTrip {
        return retryIO { appApi.finishedTrips("$baseUrl/api/v3/intercity/finishedtrips/$id") }
    }

    suspend fun updateDispatchAssociate(data: HashMap<String, Any>): DispatchAssociateResponse {
        return retryIO { appApi.associateDispatch("$baseUrl/api/v3/associate-dispatch", data) }
    }

    suspend fun acceptTrip(data: HashMap<String, Any>): IntercityTrip {
        return retryIO { appApi.acceptTrip("$baseUrl/api/v3/intercity/accept_trip", data) }
    }

    suspend fun offerTrip(data: HashMap<String, Any>): OfferTripResponse {
        // Posts to the same intercity trips path that getListTripsOfRoute reads from, through a
        // different AppApi method.
        return retryIO { appApi.offerTrip("$baseUrl/api/v3/intercity/trips", data) }
    }

    suspend fun getWalletBalance(data: HashMap<String, Any>): WalletInfo {
        return retryIO { appApi.walletInfo("$baseUrl/api/v3/get_wallet_info", data) }
    }

    suspend fun withdraw(data: HashMap<String, Any>): WithdrawResponse {
        return retryIO { appApi.withdrawalRequest("$baseUrl/api/v3/withdrawal_request", data) }
    }

    suspend fun uploadDeliveryImage(part: MultipartBody.Part, description: RequestBody): List<String> {
        return retryIO { appApi.deliveryUpload("$baseUrl/api/v3/delivery/upload", part, description) }
    }

    suspend fun updateBDestination(data: JSONObject): DestinationResponse {
        return socket.request("updateBDestination", data, DestinationResponse::class.java)
    }

    suspend fun deliveryComplete(data: JSONObject): CompleteResponse {
        return socket.request("delivery_complete", data, CompleteResponse::class.java)
    }

    suspend fun deliveryCollect(data: JSONObject): DeliverResponse {
        return socket.request("delivery_collect", data, DeliverResponse::class.java)
    }

    suspend fun deliveryDeliver(data: JSONObject): DeliverResponse {
        return socket.request("delivery_deliver", data, DeliverResponse::class.java)
    }

    suspend fun getFlightInfo(data: JSONObject): FlightInfo? {
        return socket.request("getFlightInfo", data, FlightInfo::class.java)
    }

    suspend fun bookIn(): Int? {
        // Sends an empty JSON object, since the event takes no fields here.
        return socket.request("bookIn", JSONObject(), Int::class.java)
    }

    suspend fun receivedMP(data: JSONObject): Any {
        return socket.emit("receivedMP", data, Any::class.java)
    }

    /**
     * temper -1 means no minutes field is sent. For example, 30 gives {"minutes":30}, 0 gives
     * {"minutes":0}, and -1 gives {}.
     */
    suspend fun bookOff(temper: Int): Int {
        return socket.request("bookOff", JSONObject().apply {
            if (temper != -1) {
                put("minutes", temper)
            }
        }, Int::class.java)
    }

    suspend fun logout(data: JSONObject): Any {
        return socket.request("logout", data, Any::class.java)
    }

    suspend fun joinQueue(data: JSONObject): JoinQueueResponse {
        return socket.request("joinQueue", data, JoinQueueResponse::class.java)
    }

    suspend fun leaveQueue(data: JSONObject): LeaveQueueResponse {
        return socket.request("leaveQueue", data, LeaveQueueResponse::class.java)
    }

    suspend fun sendF1(data: JSONObject): Any {
        return socket.emit("f1", data, Any::class.java)
    }

    suspend fun checkDriverBalance(data: JSONObject): DriverBalanceResponse {
        return socket.emit("checkDriverBalance", data, DriverBalanceResponse::class.java)
    }

    suspend fun getPosition(data: JSONObject): Any {
        return socket.request("getPosition", data, Any::class.java)
    }

    suspend fun requestChangePaymentMethod(data: JSONObject): Any {
        return socket.request("request_change_payment_method", data, Any::class.java)
    }

    /**
     * A live getter: every read asks the socket client, so the value is never stale.
     */
    val isSocketConnected: Boolean get() = socket.isConnected()

    suspend fun callStreetETA(data: HashMap<String, Any>): StreetEtaResponse {
        return retryIO { appApi.etaFareStreetHailing("$baseUrl/api/v3/eta/eta_fare_street_hailing", data) }
    }

    suspend fun getClientSecret(data: HashMap<String, Any>): ClientSecretResponse {
        return retryIO { appApi.clientSecret("$baseUrl/api/v3/payment/get_client_secret", data) }
    }

    suspend fun getListDispatchAssociate(): DispatchAssociateResponse {
        return retryIO { appApi.associateDispatchList("$baseUrl/api/v3/associate-dispatch") }
    }

    suspend fun acceptBooking(data: HashMap<String, Any>): BookResponse {
        return retryIO { appApi.acceptBooking("$baseUrl/api/v3/marketplace/accept_booking", data) }
    }

    suspend fun getSettingMarketPlace(data: HashMap<String, Any>): MarketplaceSetting {
        return retryIO { appApi.marketplaceFilterSetting("$baseUrl/api/v3/marketplace/filter_setting", data) }
    }

    suspend fun getBookingMarketPlace(data: HashMap<String, Any>): BookingListResponse {
        return retryIO { appApi.marketplaceBookings("$baseUrl/api/v3/marketplace/get_bookings", data) }
    }

    suspend fun setVehicle(data: String): VehicleResponse? {
        // Wraps the vehicle id as {"vehicleId": data}; the reply may decode to null.
        return socket.request("setVehicle", JSONObject().put("vehicleId", data), VehicleResponse::class.java)
    }

    suspend fun getConfigRemote(appId: String): ServerResponse {
        // An absolute URL that depends only on appId, so it does not need baseUrl or a stored
        // fleet.
        val url = "https://configs.example/static/$appId.json"
        return retryIO { appApi.remoteConfig(url) }
    }

    suspend fun getCustomerByPhone(data: HashMap<String, Any>): Customer {
        return retryIO { appApi.customerByPhone("$baseUrl/api/v3/get_customer_by_phone", data) }
    }

    suspend fun checkRequiredFields(data: HashMap<String, Any>): RequiredFieldsResponse {
        return retryIO { appApi.requiredFields("$baseUrl/api/v2/get_required_fields", data) }
    }

    suspend fun resetPassword(data: HashMap<String, Any>): ResetPasswordResponse {
        // Sent once without retryIO, so an invalid_request error does not start a token refresh.
        return appApi.resetPassword("$baseUrl/api/v2/resetPassword", data)
    }

    suspend fun loadMessage(bookId: String): List<ChatMessage> {
        return retryIO { appApi.logChat("$baseUrl/api/v3/logchat", bookId) }
    }

    suspend fun getMenu(menuId: String, currencyISO: String): MenuResponse {
        return retryIO {
            // The menu token header is built inside the retried block, so each attempt reads
            // menuToken again. The value is sent as "Token " followed by the stored token.
            menuApi.getMenu(
                "$menuUrl/menu/$menuId",
                currencyISO,
                String.format("Token %s", dbSource.menuToken()),
                DeviceUtils.getDeviceInfo(context)
            )
        }
    }

    suspend fun getMenuDetail(data: HashMap<String, Any>): MenuDetailResponse {
        return retryIO {
            // Same header and device-info handling as getMenu, but it posts the caller's map to
            // the item-output endpoint.
            menuApi.getMenuItems(
                "$menuUrl/item/get_items_output_data",
                data,
                String.format("Token %s", dbSource.menuToken()),
                DeviceUtils.getDeviceInfo(context)
            )
        }
    }

    suspend fun translate(url: String, to: String, input: String?, fleetId: String?, userId: String?): TranslateResponse {
        // The caller supplies the whole URL, so no stored host is added to it.
        return retryIO { appApi.translate(url, to, input, fleetId, userId) }
    }

    fun login(queries: JSONObject, listener: ServerResponse.TripListener?) {
        // Starts a new IO-dispatcher scope and returns at once. The job is not kept, so this class
        // cannot cancel or await the login, and its result reaches the caller only through the
        // listener.
        CoroutineScope(Dispatchers.IO).launch {
            socket.login(queries, listener)
        }
    }

    fun disconnectSocket() {
        socket.disconnect()
    }

    fun connectSocket(server: String) {
        // Connecting is skipped when the socket reports itself connected, so callers such as
        // referUser can call this before every request.
        if (socket.isConnected()) return
        // Each connection gets a fresh SocketListener together with the injected Gson instance.
        socket.connect(server, gson, SocketListener())
    }

    fun socketConfig(): SocketConnection.SocketConfig {
        return socket.socketConfig()
    }

    suspend fun getTokenMapProvider(data: JSONObject): Any {
        return socket.requestAction("getTokenMapProvider", data, Any::class.java)
    }

    suspend fun updateDeviceToken(data: JSONObject): Any {
        return socket.request("updateDeviceToken", data, Any::class.java)
    }

    suspend fun updateContact(data: HashMap<String, Any>): Any {
        return retryIO { appApi.updateContact("${baseUrl}/api/v3/emergency/update_contact", data) }
    }

    suspend fun getReferralReport(data: HashMap<String, Any>): ReferralReportResponse {
        return retryIO { appApi.referralEarning("${reportUrl}/api/v1/report/referral-earning", data) }
    }

    suspend fun getReportSettlement(data: HashMap<String, Any>): SettlementResponse {
        return retryIO { appApi.reportSettlement("${reportUrl}/api/v1/report/get-report-settlement", data) }
    }

    suspend fun topUpDriverBalance(data: JSONObject): TopupDriverBalance {
        // Goes over the socket, unlike the HTTP top-up calls below, so it gets no retryIO
        // handling.
        return socket.request("topupDriverBalance", data, TopupDriverBalance::class.java)
    }

    suspend fun updateKeyReferralEdited(account: HashMap<String, Any>, server: String): ReferralEditResponse {
        // Like getContentShareReferral, it targets the server argument rather than the stored
        // baseUrl.
        return retryIO { appApi.editedReferralCode("${server}/api/v3/referral/edited_code", account) }
    }

    suspend fun editReferralCode(user: HashMap<String, Any>): ReferralCodeResponse {
        return retryIO { appApi.editReferralCode("${baseUrl}/api/v3/referral/edit_code", user) }
    }

    suspend fun topUpGCash(account: HashMap<String, Any>): ThreeDsRequest {
        return retryIO { appApi.topUpByWallet("${baseUrl}/api/v3/topup_by_wallet", account) }
    }

    suspend fun getBonusTopUp(account: HashMap<String, Any>): BonusTopUpResponse {
        return retryIO { appApi.bonusTopUp("${baseUrl}/api/v3/check_bonus_top_up", account) }
    }

    suspend fun getIntercityZoneName(geo: String): ZoneResponse {
        return retryIO { appApi.zoneByGeo("${baseUrl}/api/v3/intercity/getzonebygeo", geo) }
    }

    suspend fun getHeatMapsLocation(account: HashMap<String, Any>): HeatMapResponse {
        return retryIO { appApi.heatmap("${baseUrl}/api/v3/heatmap_advance", account) }
    }

    suspend fun getListTransactionHistory(account: HashMap<String, Any>): DepositHistoryResponse {
        return retryIO { appApi.driverDepositMobile("${reportUrl}/api/v1/report/driver-deposit-mobile", account) }
    }

    // Builds the OAuth grant from the stored account and requests a new app token.
    suspend fun requestToken(data: HashMap<String, Any>): TokenResponse {
        // With no stored account, the map is sent exactly as passed; from refreshToken that is an
        // empty map.
        val account = dbSource.getAccount()
        if (account != null) {
            val loginType = dbSource.loginType()
            // Only loginType 1 uses the password grant. Any other value, including a missing one,
            // falls back to the device_token grant.
            if (loginType == 1) {
                // A null user name or password becomes an empty string, so the keys are always
                // present in the password grant.
                data["username"] = account.userName ?: ""
                data["password"] = account.password ?: ""
                data["grant_type"] = "password"
            } else {
                val phoneFormat = account.phoneFormat
                // The phone entry is added only when a formatted phone is stored; the device_token
                // grant type is set either way.
                if (phoneFormat != null) {
                    val phone = HashMap<String, Any?>()
                    phone["number"] = phoneFormat.number
                    phone["country"] = phoneFormat.country
                    data["phone"] = phone
                }
                data["grant_type"] = "device_token"
            }
            // The device token is set for both grant types, as "" when imei is null.
            data["device_token"] = account.imei ?: ""
            val clientId = AuthConfig.clientId(account.fleetId)
            // Index 1 of the stored client keys holds the secret. The list must have at least two
            // entries, or this indexing throws before any request is made.
            val keys = dbSource.getClientKeys()
            // A stored non-empty secret wins; a null or "" one falls back to the secret AuthConfig
            // derives from the client id.
            val clientSecret = if (keys[1].isNullOrEmpty()) {
                AuthConfig.clientSecret(clientId)
            } else {
                keys[1]!!
            }
            data["client_id"] = clientId
            data["client_secret"] = clientSecret
        }
        // Called directly rather than through retryIO. If it were wrapped, a token request failing
        // with invalid_request would start another refresh from inside a refresh.
        return appApi.appToken("$baseUrl/oauth/app/token", data)
    }

    // Starts a token refresh unless one is already running, and stores the result.
    @Synchronized
    fun refreshToken() {
        // A second call while the previous job is still active returns without doing anything, so
        // a burst of rejected calls starts only one refresh.
        if (refreshJob?.isActive == true) {
            return
        }
        // The job handle is stored so the check above can see it. What launchRequest does on
        // failure is decided there, not here.
        refreshJob = CoroutineScope(Dispatchers.IO).launchRequest(
            { requestToken(HashMap()) },
            onSuccess = { tokenResponse: TokenResponse ->
                val addition = Gson().toJson(tokenResponse)
                dbSource.saveAddition(addition)
            }
        )
    }

    // Runs the call once more after refreshing the token when the server rejects it as an invalid request.
    suspend fun <T> retryIO(block: suspend () -> T): T {
        // The block runs at most twice. The URLs and headers built inside it are evaluated again
        // on the second run.
        try {
            return block()
        } catch (e: Throwable) {
            // Anything other than an HTTP error is rethrown unchanged, including coroutine
            // cancellation.
            if (e !is HttpException) {
                throw e
            }
            val error = ApiError.convert(e)
            // The HTTP error is replaced by its converted form. Only an ApiError whose error is
            // exactly invalid_request leads to a retry; everything else is thrown as converted.
            if (error !is ApiError || error.error != "invalid_request") {
                throw error
            }
            // refreshToken only starts the refresh and returns; the fixed two-second delay is the
            // only wait before the retry. The retry may still run before the new token is saved.
            refreshToken()
            delay(2000L)
        }
        // The second attempt is outside the try, so any failure there, including another
        // invalid_request, goes straight to the caller.
        return block()
    }

    companion object {
        /**
         * Kept in the companion so every caller shares one guard against overlapping token
         * refreshes. It is read and written only inside the synchronized refreshToken.
         */
        var refreshJob: Job? = null
    }
}
