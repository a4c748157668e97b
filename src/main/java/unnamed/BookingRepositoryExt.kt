package unnamed

import android.content.Context
import android.location.Location
import com.google.gson.JsonElement
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Remote calls the view models make on the repository under names that BookingRepository does not
 * declare: each hands on to the matching RemoteDataSource call. (BookingRepository's own Java methods
 * take a Continuation last, which Kotlin calls as suspend functions.)
 */

// Calls named as RemoteDataSource names them, handed straight to it.

suspend fun BookingRepository.acceptBooking(data: HashMap<String, Any>): BookResponse = remoteSource.acceptBooking(data)

suspend fun BookingRepository.addContact(data: HashMap<String, Any>): Any = remoteSource.addContact(data)

suspend fun BookingRepository.complete(data: JSONObject): Any = remoteSource.complete(data)

suspend fun BookingRepository.deleteListInbox(data: JSONObject): Any = remoteSource.deleteListInbox(data)

suspend fun BookingRepository.editReferralCode(user: HashMap<String, Any>): ReferralCodeResponse = remoteSource.editReferralCode(user)

suspend fun BookingRepository.getAboutSetting(data: HashMap<String, Any>): AboutData = remoteSource.getAboutSetting(data)

suspend fun BookingRepository.getBonusTopUp(account: HashMap<String, Any>): BonusTopUpResponse = remoteSource.getBonusTopUp(account)

suspend fun BookingRepository.getBook(data: HashMap<String, Any>): BookInfoResponse = remoteSource.getBook(data)

suspend fun BookingRepository.getCars(data: JSONObject): List<LicensePlate> = remoteSource.getCars(data)

suspend fun BookingRepository.getCashWalletHistory(data: HashMap<String, Any>): CashWalletHistory = remoteSource.getCashWalletHistory(data)

suspend fun BookingRepository.getCashWalletInfo(data: HashMap<String, Any>): BonusTopUpResponse = remoteSource.getCashWalletInfo(data)

suspend fun BookingRepository.getClientSecret(data: HashMap<String, Any>): ClientSecretResponse = remoteSource.getClientSecret(data)

suspend fun BookingRepository.getContacts(): ContactsResponse = remoteSource.getContacts()

suspend fun BookingRepository.getDefaultTopUpValue(fleetId: String): List<TopUpValue> = remoteSource.getDefaultTopUpValue(fleetId).response ?: emptyList()

suspend fun BookingRepository.getInboxDetail(contentId: String): InboxMessage = remoteSource.getInboxDetail(contentId)

suspend fun BookingRepository.getInboxUnread(data: HashMap<String, Any>): InboxUnreadResponse = remoteSource.getInboxUnread(data)

/** The server's unread inbox count (the truth after a read), kept where the badges read it; missing ids are sent as empty strings. */
suspend fun BookingRepository.refreshUnread(): InboxUnreadResponse = getInboxUnread(hashMapOf("fleetId" to (headers["fleetId"] ?: ""),
    "criteria" to hashMapOf("userId" to (headers["userId"] ?: "")))).also { updateUnread(it.unread) }

suspend fun BookingRepository.getListCard(data: JSONObject): CardListResponse = remoteSource.getListCard(data)

suspend fun BookingRepository.getListDispatchAssociate(): DispatchAssociateResponse = remoteSource.getListDispatchAssociate()

suspend fun BookingRepository.getListInbox(data: HashMap<String, Any>): InboxListResponse = remoteSource.getListInbox(data)


suspend fun BookingRepository.getListTransactionHistory(account: HashMap<String, Any>): DepositHistoryResponse = remoteSource.getListTransactionHistory(account)

suspend fun BookingRepository.getPosition(data: JSONObject): Any = remoteSource.getPosition(data)

suspend fun BookingRepository.getReceipt(data: HashMap<String, Any>): ReceiptListResponse = remoteSource.getReceipt(data)

suspend fun BookingRepository.getReferralHistoryNew(data: HashMap<String, Any>): ReferralResponse = remoteSource.getReferralHistoryNew(data)

suspend fun BookingRepository.getReferralReport(data: HashMap<String, Any>): ReferralReportResponse = remoteSource.getReferralReport(data)

suspend fun BookingRepository.getTripDetail(id: String): IntercityTrip = remoteSource.getTripDetail(id)

suspend fun BookingRepository.getWalletBalance(data: HashMap<String, Any>): WalletInfo = remoteSource.getWalletBalance(data)

suspend fun BookingRepository.joinQueue(data: JSONObject): JoinQueueResponse = remoteSource.joinQueue(data)

suspend fun BookingRepository.leaveQueue(data: JSONObject): LeaveQueueResponse = remoteSource.leaveQueue(data)

suspend fun BookingRepository.loadMessage(bookId: String): List<ChatMessage> = remoteSource.loadMessage(bookId)

suspend fun BookingRepository.noShow(data: JSONObject): NoShowResponse = remoteSource.noShow(data)

suspend fun BookingRepository.noShowCountDown(data: JSONObject): CountdownResponse = remoteSource.noShowCountDown(data)

suspend fun BookingRepository.offerTrip(data: HashMap<String, Any>): OfferTripResponse = remoteSource.offerTrip(data)

suspend fun BookingRepository.readInbox(data: JSONObject): Any = remoteSource.readInbox(data)

suspend fun BookingRepository.removeContact(data: HashMap<String, Any>): Any = remoteSource.removeContact(data)

suspend fun BookingRepository.sendChat(data: JSONObject): ChatMessage = remoteSource.sendChat(data)

suspend fun BookingRepository.sendMailApp(data: JSONObject): Any = remoteSource.sendMailApp(data)

suspend fun BookingRepository.topUpDriverBalance(data: JSONObject): TopupDriverBalance = remoteSource.topUpDriverBalance(data)

suspend fun BookingRepository.topUpForPax(data: HashMap<String, Any>): PaxTopUpResponse = remoteSource.topUpForPax(data)

suspend fun BookingRepository.topUpGCash(account: HashMap<String, Any>): ThreeDsRequest = remoteSource.topUpGCash(account)

suspend fun BookingRepository.updateDispatchAssociate(data: HashMap<String, Any>): DispatchAssociateResponse = remoteSource.updateDispatchAssociate(data)

suspend fun BookingRepository.updateDriverLocation(data: HashMap<String, Any>): Any = remoteSource.updateDriverLocation(data)

suspend fun BookingRepository.updateKeyReferralEdited(account: HashMap<String, Any>, server: String): ReferralEditResponse = remoteSource.updateKeyReferralEdited(account, server)

suspend fun BookingRepository.uploadImageChat(part: MultipartBody.Part, requestBody: RequestBody): List<String> = remoteSource.uploadImageChat(part, requestBody)

// View-model calls under the trip screens' own names, handed to the matching RemoteDataSource call.

suspend fun BookingRepository.callArrived(data: JSONObject): CountdownResponse = remoteSource.arriveBooking(data)

suspend fun BookingRepository.callPickup(data: JSONObject): PickupResponse = remoteSource.pickup(data)

suspend fun BookingRepository.callDropOff(data: JSONObject): TicketDetail = remoteSource.drop(data)

suspend fun BookingRepository.callDropOffExtra(data: JSONObject): DropExtraResponse = remoteSource.dropExtraDestination(data)

suspend fun BookingRepository.collectGoods(data: JSONObject): DeliverResponse = remoteSource.deliveryCollect(data)

suspend fun BookingRepository.deliver(data: JSONObject): DeliverResponse = remoteSource.deliveryDeliver(data)

suspend fun BookingRepository.completeDelivery(data: JSONObject): CompleteResponse = remoteSource.deliveryComplete(data)

suspend fun BookingRepository.changeDestination(data: JSONObject): DestinationResponse = remoteSource.updateBDestination(data)

suspend fun BookingRepository.sendSOS(data: JSONObject): Any = remoteSource.sos(data)

suspend fun BookingRepository.fetchBanners(data: HashMap<String, Any>?): List<Banner> = remoteSource.getBanners(data)

suspend fun BookingRepository.reportOtherApps(data: HashMap<String, Any>): Any = remoteSource.otherApps(data)

suspend fun BookingRepository.createBooking(data: JSONObject): Booking = remoteSource.cabHailing(data)

suspend fun BookingRepository.checkBalance(data: JSONObject): DriverBalanceResponse = remoteSource.checkDriverBalance(data)

suspend fun BookingRepository.getBookingFinished(tripId: String): IntercityTrip = remoteSource.getBookingsFinished(tripId)

/**
 * Goes on duty (checked), or off duty for mins minutes.
 */
suspend fun BookingRepository.changeStatus(checked: Boolean, mins: Int): Int? =
    if (checked) remoteSource.bookIn() else remoteSource.bookOff(mins)

suspend fun BookingRepository.fetchReceipt(data: JSONObject): TicketDetail = remoteSource.getTicketDetail(data)

suspend fun BookingRepository.getSettingMarketplace(data: HashMap<String, Any>): MarketplaceSetting = remoteSource.getSettingMarketPlace(data)

suspend fun BookingRepository.fetchFaresV2(menuId: String, currencyISO: String): MenuResponse = remoteSource.getMenu(menuId, currencyISO)

suspend fun BookingRepository.checkStatus(data: HashMap<String, Any>): BookInfoResponse = remoteSource.getBook(data)

suspend fun BookingRepository.otherMethod(data: JSONObject): Any = remoteSource.requestChangePaymentMethod(data)

/** Coordinates go longitude first, as in checkFleetCode. */
suspend fun BookingRepository.getDriverSetting(location: Location): SettingModel? =
    remoteSource.getDriverSetting(hashMapOf("geo" to doubleArrayOf(location.longitude, location.latitude)))

/**
 * Takes an offered booking: a marketplace one at the marketplace, a dispatched one through the
 * dispatched-offer accept (acceptJob; pre-bookings by acceptPre). The driver's other offered book ids go with it.
 */
suspend fun BookingRepository.getDirectionsBook(book: Book, location: Location, bookIds: List<String>?): BookResponse {
    val params = hashMapOf<String, Any>("bookId" to (book.bookId ?: ""), "geo" to doubleArrayOf(location.longitude, location.latitude), "otherBookId" to (bookIds ?: emptyList()))
    return if (book.marketplace) remoteSource.acceptBooking(params) else remoteSource.acceptJob(params, book.status == Book.PRE)
}

/** Marketplace bookings in the chosen zones and dates (time = from, to) near the driver. */
suspend fun BookingRepository.getMarketplaceList(location: Location, time: Pair<String, String>, zones: List<String>, filter: CurrentMarketFilter): MarketplaceListResponse =
    remoteSource.getBookingMarketPlace(hashMapOf(
        "geo" to doubleArrayOf(location.longitude, location.latitude), "fromDate" to time.first, "toDate" to time.second, "zoneIds" to zones,
        "services" to filter.arrayServices.filter { it.enable == true }.mapNotNull { it.text }))

/** Signs in with the queries; onDone gets the server's answer. */
fun BookingRepository.login(queries: JSONObject, onDone: (ServerResponse) -> Unit) =
    sendQueries(queries, object : ServerResponse.TripListener {
        override fun onLogin(response: ServerResponse) = onDone(response)
    })

/** The driver cancels the booking in queries; action is 1 for a delivery, else the pricing type. */
suspend fun BookingRepository.sendBookingAction(queries: JSONObject, action: Int): Any = remoteSource.driverCancel(queries.put("action", action))

suspend fun BookingRepository.getListRoute(page: Int, type: String?): List<RouteModel> = remoteSource.getListRoute(page, type ?: "")

/** Tells the server a marketplace booking was received. */
suspend fun BookingRepository.sendServer(data: JSONObject): Any = remoteSource.receivedMP(data)

/** Passenger demand (heat map) in the visible area. */
suspend fun BookingRepository.fetchPage(data: HashMap<String, Any>): HeatMapResponse = remoteSource.getHeatMapsLocation(data)

suspend fun BookingRepository.getLocationSetting(location: Location): FleetSetting.LocationSetting =
    remoteSource.getLocationSetting(hashMapOf("geo" to doubleArrayOf(location.longitude, location.latitude)))

// Calls of the active-trip screens (BooksViewModel, TripDetailViewModel).

/** The fleet's settings for this vehicle type in the zone. */
suspend fun BookingRepository.getFleetServices(fleetId: String, vehicleType: String, zoneId: String?): VehicleInfoResponse =
    VehicleInfoResponse().apply { response = remoteSource.getFleetInfo(JSONObject().put("fleetId", fleetId).put("vehicleType", vehicleType).put("zoneId", zoneId)) }

/** The priced items of the menu selection. */
suspend fun BookingRepository.getMenuPackage(menuData: DeliveryInfo.MenuData, currencyISO: String): MenuDetailResponse =
    remoteSource.getMenuDetail(hashMapOf("menuId" to (menuData.menuId ?: ""), "items" to menuData.selectedItems, "currencyISO" to currencyISO))

/** The hint link of the first menu item that has one ("" when none): where the item value is explained. */
suspend fun BookingRepository.getTripCost(menuId: String?, currencyISO: String): String =
    if (menuId.isNullOrEmpty()) "" else fetchFaresV2(menuId, currencyISO).categories.orEmpty()
        .flatMap { it.items.orEmpty() }.mapNotNull { it.rules?.urlHint }.firstOrNull { it.isNotEmpty() } ?: ""

/** Driver location sent as the "f1" event. */
suspend fun BookingRepository.updateDriverLocation(data: JSONObject): Any = remoteSource.sendF1(data)

/** Nearby help (SOS numbers) around the point; coordinates go longitude first. */
suspend fun BookingRepository.nearby(longitude: Double, latitude: Double): NearbyPlace =
    remoteSource.getSosPhoneNumber(JSONObject().put("geo", org.json.JSONArray().put(longitude).put(latitude)))

/** Reports arrival at the pickup of the booking; coordinates go longitude first. */
suspend fun BookingRepository.checkArrival(book: Book, location: Location): BookActionResponse {
    val queries = JSONObject().put("bookId", book.bookId).put("tripId", book.tripId)
        .put("geo", org.json.JSONArray().put(location.longitude).put(location.latitude))
    val response = remoteSource.arriveBooking(queries)
    return BookActionResponse().apply { returnCode = response.returnCode; durationCountdownNoshow = response.durationCountdownNoshow }
}

/** Fetches the booking again in the background and stores the server's copy. */
fun BookingRepository.refreshBook(bookId: String) {
    kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
        runCatching { remoteSource.getBook(hashMapOf("bookId" to bookId)).response?.let { saveBook(it) } }
    }
}

suspend fun BookingRepository.getDocuments(data: JSONObject): ArrayList<Document> = remoteSource.getDocuments(data)

suspend fun BookingRepository.getFleetInfo(data: JSONObject): VehicleInfo = remoteSource.getFleetInfo(data)

suspend fun BookingRepository.updateContact(data: HashMap<String, Any>): Any = remoteSource.updateContact(data)

suspend fun BookingRepository.getContentShareReferral(fleetId: String, promo: String?, code: String?, server: String): ShareReferralResponse = remoteSource.getContentShareReferral(fleetId, promo, code, server)

suspend fun BookingRepository.setVehicle(vehicleId: String): VehicleResponse? = remoteSource.setVehicle(vehicleId)
