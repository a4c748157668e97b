/*
 * Declares the app server's REST calls as Retrofit suspend functions, which AppModule turns into
 * one singleton through ApiClientFactory.retrofit(). No annotation names a path, so each call's
 * @Url argument is the whole address and takes the place of the builder's placeholder localhost
 * base. Map and list bodies are written as JSON by the shared Gson converter, and replies are
 * parsed into the declared type. Every request goes through the interceptor that adds the stored
 * bearer token when one is saved and the caller set no Authorization header. A call that fails or
 * gets a non-2xx reply throws in the calling coroutine, except distanceTime.
 */
package unnamed

import com.google.gson.JsonElement
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The app server's REST calls, as RemoteDataSource makes them. Every URL is a full URL built by
 * the caller from the stored server; map bodies go out as JSON.
 */
interface AppApi {

    @POST
    suspend fun fleetInfo(@Url url: String, @Body data: HashMap<String, Any>): LoginResult

    @POST
    suspend fun fleetById(@Url url: String, @Body data: HashMap<String, Any>): LoginResult

    @POST
    suspend fun checkStripeAchToken(@Url url: String, @Body data: HashMap<String, Any>): BankVerificationState

    /**
     * The reply type is Any, so Gson builds plain maps, lists, strings, numbers or booleans from
     * whatever JSON comes back, and no field is checked.
     */
    @POST
    suspend fun driverLocation(@Url url: String, @Body data: HashMap<String, Any>): Any

    @GET
    suspend fun defaultTopUp(@Url url: String, @Query("fleetId") fleetId: String): TopUpValue

    @GET
    suspend fun intercityNotifications(@Url url: String, @Query("type") type: String): IntercityNotifications

    @POST
    suspend fun acceptPre(@Url url: String, @Body data: HashMap<String, Any>): BookResponse

    @POST
    suspend fun accept(@Url url: String, @Body data: HashMap<String, Any>): BookResponse

    /**
     * The body is a list, so it goes out as a JSON array with one object per map, for example two
     * denied offers give [{...},{...}].
     */
    @POST
    suspend fun denyBooking(@Url url: String, @Body data: ArrayList<HashMap<String, Any>>): Any

    @POST
    suspend fun updateLanguage(@Url url: String, @Body data: HashMap<String, Any>): Any

    @GET
    suspend fun intercityRouteNotifications(@Url url: String): IntercityNotifications

    @GET
    suspend fun searchRoutes(@Url url: String, @Query("departure") departure: String, @Query("arrival") arrival: String, @Query("type") type: String): List<RouteModel>

    @POST
    suspend fun about(@Url url: String, @Body data: HashMap<String, Any>): AboutData

    @POST
    suspend fun driverEarning(@Url url: String, @Body data: HashMap<String, Any>): EarningResponse

    @POST
    suspend fun sendSms(@Url url: String, @Body data: HashMap<String, Any>): Any

    @POST
    suspend fun inboxApp(@Url url: String, @Body data: HashMap<String, Any>): InboxListResponse

    @GET
    suspend fun contacts(@Url url: String): ContactsResponse

    @POST
    suspend fun addContact(@Url url: String, @Body data: HashMap<String, Any>): Any

    @GET
    suspend fun inboxContent(@Url url: String): InboxMessage

    @POST
    suspend fun removeContact(@Url url: String, @Body data: HashMap<String, Any>): Any

    @POST
    suspend fun updateContact(@Url url: String, @Body data: HashMap<String, Any>): Any

    @POST
    suspend fun trackNotification(@Url url: String, @Body data: HashMap<String, Any>): Any

    @POST
    suspend fun ticketsByDriverAndStatus(@Url url: String, @Body data: HashMap<String, Any>): ReceiptListResponse

    @POST
    suspend fun cashWalletInfo(@Url url: String, @Body data: HashMap<String, Any>): BonusTopUpResponse

    @POST
    suspend fun referralHistory(@Url url: String, @Body data: HashMap<String, Any>): ReferralResponse

    /**
     * Retrofit turns the Int into a string, so routeNumber 7 is sent as routeNumber=7.
     */
    @GET
    suspend fun routeDetail(@Url url: String, @Query("routeNumber") number: Int, @Query("tripType") tripType: String): RouteInfo

    @GET
    suspend fun referralSocial(@Url url: String, @Query("fleetId") fleetId: String, @Query("promo") promo: String?, @Query("code") code: String?): ShareReferralResponse

    @POST
    suspend fun transactionHistory(@Url url: String, @Body data: HashMap<String, Any>): CashWalletHistory

    @POST
    suspend fun settlementHistory(@Url url: String, @Body data: HashMap<String, Any>): SettlementHistoryResponse

    @GET
    suspend fun routes(@Url url: String, @Query("page") page: Int, @Query("type") type: String): List<RouteModel>

    /**
     * The named "data" part carries the RequestBody as it is. The MultipartBody.Part must have no
     * name in its annotation, because the part supplies its own headers and file name.
     */
    @Multipart
    @POST
    suspend fun chatUpload(@Url url: String, @Part("data") body: RequestBody, @Part part: MultipartBody.Part): List<String>

    @POST
    suspend fun ticketsByDriver(@Url url: String, @Body data: HashMap<String, Any>): ReportDetail

    /**
     * Because the return type is Response<Void>, a non-2xx reply does not throw. The caller has to
     * check isSuccessful, and no body is parsed.
     */
    @POST
    suspend fun distanceTime(@Url url: String, @Body log: JsonElement): Response<Void>

    @GET
    suspend fun tripsOfRoute(@Url url: String, @Query("routeId") routeId: String, @Query("routeNumber") routeNumber: Int, @Query("page") page: Int, @Query("limit") limit: Int): List<IntercityTrip>

    @POST
    suspend fun driverTopUpPax(@Url url: String, @Body data: HashMap<String, Any>): PaxTopUpResponse

    @POST
    suspend fun locationSetting(@Url url: String, @Body data: HashMap<String, Any>): FleetSetting.LocationSetting

    /**
     * With a nullable return type, a reply whose body is null, such as 204 or a JSON null, gives
     * null. A non-null type would throw instead.
     */
    @POST
    suspend fun driverSetting(@Url url: String, @Body data: HashMap<String, Any>): SettingModel?

    @POST
    suspend fun faceMaskSetting(@Url url: String, @Body data: HashMap<String, Any>): AppSettings.MaskFaceSetting?

    @Multipart
    @POST
    suspend fun checkFaceMask(@Url url: String, @Part part: MultipartBody.Part): FaceMaskResponse?

    @POST
    suspend fun inboxNotification(@Url url: String, @Body data: HashMap<String, Any>): InboxUnreadResponse

    @POST
    suspend fun otherApps(@Url url: String, @Body data: HashMap<String, Any>): Any

    @POST
    suspend fun gatewayFile(@Url url: String, @Body data: HashMap<String, Any>): GatewayFileResponse?

    @GET
    suspend fun logLevel(@Url url: String, @Query("device") device: String): LogLevelResponse?

    @POST
    suspend fun bookInfo(@Url url: String, @Body data: HashMap<String, Any>): BookInfoResponse

    @POST
    suspend fun updateBankProfile(@Url url: String, @Body data: HashMap<String, Any>): SaveBankResponse

    @POST
    suspend fun removeBankProfile(@Url url: String, @Body data: HashMap<String, Any>): Any

    @POST
    suspend fun banners(@Url url: String, @Body data: HashMap<String, Any>?): List<Banner>

    @POST
    suspend fun deeplink(@Url url: String, @Body data: HashMap<String, Any>): ShortUrlInfo

    @GET
    suspend fun tripDetail(@Url url: String): IntercityTrip

    @GET
    suspend fun finishedTrips(@Url url: String): IntercityTrip

    @POST
    suspend fun associateDispatch(@Url url: String, @Body data: HashMap<String, Any>): DispatchAssociateResponse

    @GET
    suspend fun associateDispatchList(@Url url: String): DispatchAssociateResponse

    @POST
    suspend fun acceptTrip(@Url url: String, @Body data: HashMap<String, Any>): IntercityTrip

    @POST
    suspend fun offerTrip(@Url url: String, @Body data: HashMap<String, Any>): OfferTripResponse

    @POST
    suspend fun walletInfo(@Url url: String, @Body data: HashMap<String, Any>): WalletInfo

    @POST
    suspend fun withdrawalRequest(@Url url: String, @Body data: HashMap<String, Any>): WithdrawResponse

    /**
     * Parts are sent in parameter order: the file part first, then the "description" text part.
     */
    @Multipart
    @POST
    suspend fun deliveryUpload(@Url url: String, @Part part: MultipartBody.Part, @Part("description") description: RequestBody): List<String>

    @POST
    suspend fun etaFareStreetHailing(@Url url: String, @Body data: HashMap<String, Any>): StreetEtaResponse

    @POST
    suspend fun clientSecret(@Url url: String, @Body data: HashMap<String, Any>): ClientSecretResponse

    @POST
    suspend fun acceptBooking(@Url url: String, @Body data: HashMap<String, Any>): BookResponse

    @POST
    suspend fun marketplaceFilterSetting(@Url url: String, @Body data: HashMap<String, Any>): MarketplaceSetting

    @POST
    suspend fun marketplaceBookings(@Url url: String, @Body data: HashMap<String, Any>): BookingListResponse

    @GET
    suspend fun remoteConfig(@Url url: String): ServerResponse

    @POST
    suspend fun customerByPhone(@Url url: String, @Body data: HashMap<String, Any>): Customer

    @POST
    suspend fun requiredFields(@Url url: String, @Body data: HashMap<String, Any>): RequiredFieldsResponse

    @POST
    suspend fun resetPassword(@Url url: String, @Body data: HashMap<String, Any>): ResetPasswordResponse

    @GET
    suspend fun logChat(@Url url: String, @Query("bookId") bookId: String): List<ChatMessage>

    /**
     * Of the optional queries, only those that are not null are sent. If input is null, the
     * request is only a language change with no text.
     */
    @GET
    suspend fun translate(@Url url: String, @Query("to") to: String, @Query("input") input: String?, @Query("fleetId") fleetId: String?, @Query("userId") userId: String?): TranslateResponse

    @POST
    suspend fun referralEarning(@Url url: String, @Body data: HashMap<String, Any>): ReferralReportResponse

    @POST
    suspend fun reportSettlement(@Url url: String, @Body data: HashMap<String, Any>): SettlementResponse

    @POST
    suspend fun editedReferralCode(@Url url: String, @Body data: HashMap<String, Any>): ReferralEditResponse

    @POST
    suspend fun editReferralCode(@Url url: String, @Body data: HashMap<String, Any>): ReferralCodeResponse

    @POST
    suspend fun topUpByWallet(@Url url: String, @Body data: HashMap<String, Any>): ThreeDsRequest

    @POST
    suspend fun bonusTopUp(@Url url: String, @Body data: HashMap<String, Any>): BonusTopUpResponse

    @GET
    suspend fun zoneByGeo(@Url url: String, @Query("geo") geo: String): ZoneResponse

    @POST
    suspend fun heatmap(@Url url: String, @Body data: HashMap<String, Any>): HeatMapResponse

    @POST
    suspend fun driverDepositMobile(@Url url: String, @Body data: HashMap<String, Any>): DepositHistoryResponse

    /**
     * This token request uses the same client. When nothing is stored yet, accessToken() returns
     * null and the request goes out with no Authorization header.
     */
    @POST
    suspend fun appToken(@Url url: String, @Body data: HashMap<String, Any>): TokenResponse
}
