/*
 * Gives the rest of the app one injected object for driver, trip, booking, settings and payment
 * data, and forwards each request to one of two back ends held in final fields. The local
 * persistent store handles cached reads and writes. The remote source handles network requests and
 * the socket. Every method that takes a Continuation calls the remote source and returns its
 * Object unchanged: either the result or Kotlin's suspension marker, with the result then
 * delivered through the continuation. Methods returning plain values or void mostly read or write
 * the local store. sendQueries is the one method that joins both sides: it reads the stored
 * server, connects the socket and then logs in. Public names often differ from the delegate they
 * call, so read the forwarded call to learn what a method really does.
 */
package unnamed;

import android.content.Context;
import android.location.Location;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.Continuation;

import org.json.JSONObject;

@Singleton
public final class BookingRepository implements DBSource {
    public final SqlPersistentStore localSource;
    /**
     * Used by every Continuation-taking method and by the socket helpers sendServer, syncBooks,
     * clearBook, clearCache and getConnectionState.
     */
    public final RemoteDataSource remoteSource;

    /**
     * Both collaborators arrive from the injector. The fields are public and final, so they cannot
     * be replaced after construction, but any code holding this object can reach them directly.
     */
    @Inject
    public BookingRepository(SqlPersistentStore localDataSource, RemoteDataSource remoteDataSource) {
        // Kotlin's parameter check throws at once with the parameter name. A missing binding
        // therefore fails at construction instead of on the first forwarded call.
        Intrinsics.checkNotNullParameter(localDataSource, "localDataSource");
        Intrinsics.checkNotNullParameter(remoteDataSource, "remoteDataSource");
        this.localSource = localDataSource;
        this.remoteSource = remoteDataSource;
    }

    @Override
    public net.sqlcipher.database.SQLiteDatabase getValues() {
        return this.localSource.getValues();
    }

    @Override
    public UserProfile getDriverProfile() {
        return this.localSource.getDriverProfile();
    }

    /**
     * Passes the four strings and the location, in the same order, to remoteSource.checkFleetCode,
     * with a LoginResult as the answer. None of these arguments is null-checked here, so nulls
     * reach the remote call unchanged.
     */
    public Object sendLocationReport(String first, String second, String third, Location location, String fourth, Continuation<? super LoginResult> continuation) {
        return this.remoteSource.checkFleetCode(first, second, third, location, fourth, continuation);
    }

    /**
     * getCurrencyList makes this same store call, so both methods return lists from one source.
     */
    public List<Currency> getCurrencies() {
        return this.localSource.getCurrencies();
    }

    /**
     * page and size are forwarded without range checks. How the first page is numbered is decided
     * inside the local store.
     */
    public List<Trip> getTripsPage(int page, int size) {
        return this.localSource.getTripsPage(page, size);
    }

    /**
     * Reads localSource.getAuthToken. This is a separate store call from getToken, which both
     * getToken and getFcmToken use.
     */
    public String getAuthToken() {
        return this.localSource.getAuthToken();
    }

    /**
     * The answer comes from the local store's own flag. This class does no live network probe.
     */
    public boolean isNetworkOnline() {
        return this.localSource.isNetworkOnline();
    }

    /**
     * Sends the JSON body unchanged through remoteSource.readInbox. The continuation receives the
     * result if the remote call suspends.
     */
    public Object sendSettings(JSONObject body, Continuation<Object> continuation) {
        return this.remoteSource.readInbox(body, continuation);
    }

    @Override
    public void setBusy(boolean busy) {
        // Only records the flag in the local store. Nothing is sent to the server from here.
        this.localSource.setBusy(busy);
    }

    /**
     * Takes no request data: remoteSource.checkIntercity builds its own request, and a
     * ScheduleResponse comes back.
     */
    public Object fetchRegions(Continuation<? super ScheduleResponse> continuation) {
        return this.remoteSource.checkIntercity(continuation);
    }

    public List<Currency> getVehicleTypes() {
        // Returns List<Currency> like getCurrencies, but through a different store method,
        // getVehicleTypes.
        return this.localSource.getVehicleTypes();
    }

    public Object getListTripsOfRoute(int first, int second, String value, int third, Continuation<? super List<Trip>> continuation) {
        // Argument order is kept exactly as received (int, int, String, int), matching
        // remoteSource.getListTripsOfRoute. Swapping two of the ints would still compile.
        return this.remoteSource.getListTripsOfRoute(first, second, value, third, continuation);
    }

    public ArrayList<KeyNameItem> getServices() {
        return this.localSource.getServices();
    }

    public boolean isRegistered() {
        return this.localSource.isRegistered();
    }

    public Object uploadProfile(JSONObject body, Continuation<Object> continuation) {
        // Posts the body through remoteSource.received.
        return this.remoteSource.received(body, continuation);
    }

    public void updateBook(String bookId, DeliveryInfo deliveryInfo) {
        // Only bookId is checked. A null DeliveryInfo is passed on to the store's updateBook.
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localSource.updateBook(bookId, deliveryInfo);
    }

    @Override
    public String getToken() {
        return this.localSource.getToken();
    }

    public Object fetchProfile(Continuation<? super ScheduleResponse> continuation) {
        // Calls remoteSource.checkIntercityInList. It shares the ScheduleResponse result type with
        // fetchRegions but reaches a different remote method.
        return this.remoteSource.checkIntercityInList(continuation);
    }

    public Currency getActiveCurrency() {
        return this.localSource.getActiveCurrency();
    }

    public TrackSummary getBookSummary(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // A purely local lookup of one book's TrackSummary. No network call is made.
        return this.localSource.getBookSummary(bookId);
    }

    public Object sendQuery(HashMap<String, Object> params, Continuation<? super MarketplaceSetting> continuation) {
        // Routes params to remoteSource.getSettingMarketPlace and answers with a
        // MarketplaceSetting.
        return this.remoteSource.getSettingMarketPlace(params, continuation);
    }

    public boolean isSessionActive() {
        return this.localSource.isSessionActive();
    }

    public Object sendLogin(JSONObject body, Continuation<Object> continuation) {
        // Routes the body to remoteSource.receivedMP.
        return this.remoteSource.receivedMP(body, continuation);
    }

    public void saveModel(CompanyInfo model) {
        // The null check means the store never receives a null CompanyInfo through this path.
        Intrinsics.checkNotNullParameter(model, "model");
        this.localSource.saveModel(model);
    }

    @Override
    public String getUserId() {
        return this.localSource.getUserId();
    }

    public Object fetchAccount(HashMap<String, Object> params, Continuation<? super BankInfoResponse> continuation) {
        // Routes params to remoteSource.checkRequiredFields, typed as BankInfoResponse.
        return this.remoteSource.checkRequiredFields(params, continuation);
    }

    public Object getCustomerByPhone(HashMap<String, Object> params, Continuation<? super Customer> continuation) {
        return this.remoteSource.getCustomerByPhone(params, continuation);
    }

    public Book getBookById(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // Reads localSource.getBook. The remote fetchSubscriptions instead calls
        // remoteSource.getBook with a params map.
        return this.localSource.getBook(bookId);
    }

    public Object getSettlementReport(HashMap<String, Object> params, Continuation<? super SettlementHistoryResponse> continuation) {
        return this.remoteSource.getSettlementReport(params, continuation);
    }

    public boolean hasId(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        // Asks the store each time. No answer is cached here, so repeated calls see fresh store
        // state.
        return this.localSource.hasId(id);
    }

    public void clearCache() {
        // Only calls remoteSource.refreshToken. No local table or cache is touched by this method.
        this.remoteSource.refreshToken();
    }

    public void saveServices(String value, ArrayList<BookService> services) {
        // services must be non-null. value is not checked and may reach localSource.updateServices
        // as null.
        Intrinsics.checkNotNullParameter(services, "services");
        this.localSource.updateServices(value, services);
    }

    @Override
    public List<Book> getBooks() {
        return this.localSource.getBooks();
    }

    public void initContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Passes the Android Context to the store's initContext. initDatabase hands a Context to a
        // separate store method.
        this.localSource.initContext(context);
    }

    public String getLocale() {
        return this.localSource.getLocale();
    }

    public ArrayList<String> getServiceNames() {
        return this.localSource.getServiceNames();
    }

    public AppSettings getSettings() {
        return this.localSource.getSettings();
    }

    public boolean isEnabled() {
        return this.localSource.isEnabled();
    }

    public Object sendFeedback(HashMap<String, Object> params, Continuation<Object> continuation) {
        // Routes params to remoteSource.removeBankingInfo.
        return this.remoteSource.removeBankingInfo(params, continuation);
    }

    public void saveServiceList(ArrayList<ServiceOption> services) {
        Intrinsics.checkNotNullParameter(services, "services");
        // Writes through localSource.saveServiceList. saveServiceArray takes the same list type
        // but calls a different store method.
        this.localSource.saveServiceList(services);
    }

    @Override
    public void updateBookStatus(String bookId, Integer value, int status) {
        // value is a boxed Integer, so null is allowed and forwarded. Only bookId is checked.
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localSource.updateBookStatus(bookId, value, status);
    }

    public void resetAll() {
        // One of four reset calls (resetAll, resetDatabase, resetBooks, resetSession), each mapped
        // to a separate store method of the same name.
        this.localSource.resetAll();
    }

    public String getPhone() {
        return this.localSource.getPhone();
    }

    public ArrayList<PickupResponse> getPayments() {
        return this.localSource.getPayments();
    }

    public Object fetchReceipts(HashMap<String, Object> params, Continuation<? super ShortUrlInfo> continuation) {
        // Routes params to remoteSource.getShortLinkShare, with a ShortUrlInfo as the answer.
        return this.remoteSource.getShortLinkShare(params, continuation);
    }

    public boolean isVerified() {
        return this.localSource.isVerified();
    }

    public Object sendRating(HashMap<String, Object> params, Continuation<Object> continuation) {
        // Routes params to remoteSource.removeContact.
        return this.remoteSource.removeContact(params, continuation);
    }

    public void updateBookFlags(String bookId, boolean flag, Integer value, boolean secondFlag) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // Arguments keep their order: first flag, nullable Integer value, second flag. Two
        // booleans side by side can be swapped without a compile error.
        this.localSource.updateBookFlags(bookId, flag, value, secondFlag);
    }

    @Override
    public void clearSession() {
        // Part of DBSource and local only. The socket and remote session are not touched.
        this.localSource.clearSession();
    }

    public void resetDatabase() {
        this.localSource.resetDatabase();
    }

    public boolean isActive() {
        return this.localSource.isActive();
    }

    public int getCount() {
        return this.localSource.getCount();
    }

    public boolean hasPendingTrip() {
        return this.localSource.hasPendingTrip();
    }

    public boolean isSynced() {
        return this.localSource.isSynced();
    }

    public Object resetPassword(HashMap<String, Object> params, Continuation<? super ResetPasswordResponse> continuation) {
        // Forwards params unchanged to the remote method of the same name.
        return this.remoteSource.resetPassword(params, continuation);
    }

    public void updateBookIndex(String bookId, int index) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localSource.updateBookIndex(bookId, index);
    }

    @Override
    public void saveReceipt(Receipt receipt) {
        // The receipt is null-checked before the local write, so a null fails here rather than
        // inside the store.
        Intrinsics.checkNotNullParameter(receipt, "receipt");
        this.localSource.saveReceipt(receipt);
    }

    public void initDatabase(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Gives the Context to the store's initDatabase.
        this.localSource.initDatabase(context);
    }

    public String getEmail() {
        return this.localSource.getEmail();
    }

    public Object fetchSummary(JSONObject body, Continuation<Object> continuation) {
        // Calls remoteSource.getTokenMapProvider with a JSONObject body. getMapTokenParams builds
        // its values as a HashMap instead.
        return this.remoteSource.getTokenMapProvider(body, continuation);
    }

    public boolean isPaused() {
        return this.localSource.isPaused();
    }

    public boolean isTracking() {
        return this.localSource.isTracking();
    }

    public AppSettings.PreferenceSet getPreferenceSet(String value) {
        // value is not checked and may reach the store's getPreferenceSet as null.
        return this.localSource.getPreferenceSet(value);
    }

    public void updateTripIndex(String tripId, int index) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        // Calls localSource.updateBooksStatusOfTrip with the trip id and index.
        this.localSource.updateBooksStatusOfTrip(tripId, index);
    }

    @Override
    public void setStatus(boolean flag, String first, String second) {
        // Both strings are forwarded unchecked, in order, after the flag.
        this.localSource.setStatus(flag, first, second);
    }

    public Object sendRequest(JSONObject body, Continuation<Object> continuation) {
        // Routes the body to remoteSource.complete.
        return this.remoteSource.complete(body, continuation);
    }

    public BankInfo getCache() {
        // Returns the BankInfo held by the store's getCache.
        return this.localSource.getCache();
    }

    public boolean isPremium() {
        return this.localSource.isPremium();
    }

    public boolean isReady() {
        return this.localSource.isReady();
    }

    public boolean isLocked() {
        return this.localSource.isLocked();
    }

    public void setFaceMaskAuth(AppSettings.MaskFaceSetting faceMaskAuth) {
        // Null-checked before being stored. fetchTripInfo returns the same MaskFaceSetting type
        // from the server.
        Intrinsics.checkNotNullParameter(faceMaskAuth, "faceMaskAuth");
        this.localSource.setFaceMaskAuth(faceMaskAuth);
    }

    public void setNotifications(boolean enabled) {
        this.localSource.setNotifications(enabled);
    }

    @Override
    public int getVersion() {
        return this.localSource.getVersion();
    }

    /**
     * Connects the remote socket to the given server and stores nothing locally. sendQueries calls
     * this with the stored server.
     */
    public void sendServer(String server) {
        Intrinsics.checkNotNullParameter(server, "server");
        this.remoteSource.connectSocket(server);
    }

    public String getName() {
        return this.localSource.getName();
    }

    public boolean isOffline() {
        return this.localSource.isOffline();
    }

    public String getMessage() {
        // Reads the store's current message string. Nothing is fetched.
        return this.localSource.getMessage();
    }

    public boolean isDirty() {
        return this.localSource.isDirty();
    }

    public void setLimit(int limit) {
        this.localSource.setLimit(limit);
    }

    public void updateMessages(String messagesId, int value) {
        Intrinsics.checkNotNullParameter(messagesId, "messagesId");
        // Calls the store's updateMessages. updateMessagesStatus takes the same arguments but
        // reaches a different store method.
        this.localSource.updateMessages(messagesId, value);
    }

    @Override
    public void deleteTrip(String tripId) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        // deleteTrip changes only the local store.
        this.localSource.deleteTrip(tripId);
    }

    public Object fetchRoute(JSONObject body, Continuation<? super Book> continuation) {
        // Routes the body to remoteSource.cabHailing and answers with a Book.
        return this.remoteSource.cabHailing(body, continuation);
    }

    public String getAddress() {
        return this.localSource.getAddress();
    }

    public String getCode() {
        return this.localSource.getCode();
    }

    public String getTimeZone() {
        return this.localSource.getTimeZone();
    }

    public boolean isConnected() {
        return this.localSource.isConnected();
    }

    public Object searchRoute(String first, String second, Continuation<? super List<ScheduleItem>> continuation) {
        // Forwards both strings to remoteSource.searchRoute. A list of ScheduleItem comes back.
        return this.remoteSource.searchRoute(first, second, continuation);
    }

    public void updateTranslation(String messagesId, Translation translatedMessage) {
        // Both the id and the translation are checked before the store's updateTranslation, so
        // neither can be null there.
        Intrinsics.checkNotNullParameter(messagesId, "messagesId");
        Intrinsics.checkNotNullParameter(translatedMessage, "translatedMessage");
        this.localSource.updateTranslation(messagesId, translatedMessage);
    }

    public Object fetchLegs(HashMap<String, Object> params, Continuation<? super ApiResponse2> continuation) {
        // Routes params to remoteSource.acceptBooking. The ApiResponse2 result type is shared with
        // fetchTrips and sendTrip.
        return this.remoteSource.acceptBooking(params, continuation);
    }

    public void cancelTrip(String tripId) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        // Only the local store is changed. No cancel request goes to the server from here.
        this.localSource.cancelTrip(tripId);
    }

    public Object getEarning(HashMap<String, Object> params, Continuation<? super EarningResponse> continuation) {
        return this.remoteSource.getEarning(params, continuation);
    }

    public Trip getLastTrip() {
        return this.localSource.getLastTrip();
    }

    public boolean isEligible() {
        return this.localSource.isEligible();
    }

    public Object sendVerification(JSONObject body, Continuation<Object> continuation) {
        // Routes the body to remoteSource.sendMailApp.
        return this.remoteSource.sendMailApp(body, continuation);
    }

    public void setTripStatus(String tripId, Trip.TripStatus status) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        // The status enum is checked as well as the id, so the store never sees a null TripStatus
        // from here.
        Intrinsics.checkNotNullParameter(status, "status");
        this.localSource.setTripStatus(tripId, status);
    }

    public Object fetchTrips(HashMap<String, Object> params, boolean flag, Continuation<? super ApiResponse2> continuation) {
        // Routes to remoteSource.acceptJob and passes the flag through as given.
        return this.remoteSource.acceptJob(params, flag, continuation);
    }

    public Object deleteListCreditToken(JSONObject body, Continuation<? super DeleteResponse> continuation) {
        // Remote call of the same name. createCreditToken is its remote counterpart.
        return this.remoteSource.deleteListCreditToken(body, continuation);
    }

    public AppSettings.IncentiveInfo getAuth() {
        return this.localSource.getAuth();
    }

    public Double getRate() {
        // Always passes null to the store's getRate, so the result is whatever the store returns
        // for no argument. getRateValue passes a caller's string instead.
        return this.localSource.getRate(null);
    }

    public List<Currency> getCurrencyList() {
        // Same store call as getCurrencies.
        return this.localSource.getCurrencies();
    }

    public int getLimit() {
        return this.localSource.getLimit();
    }

    public boolean isAllowed() {
        return this.localSource.isAllowed();
    }

    public Object editProfile(JSONObject body, Continuation<? super ApiEvents> continuation) {
        // Routes the body to the remote editProfile, with an ApiEvents answer.
        return this.remoteSource.editProfile(body, continuation);
    }

    public Object sendTrip(JSONObject body, boolean flag, Continuation<? super ApiResponse2> continuation) {
        // Routes to remoteSource.accept with the flag passed through.
        return this.remoteSource.accept(body, flag, continuation);
    }

    public void clearTrips() {
        this.localSource.clearTrips();
    }

    public ArrayList<String> getZones() {
        return this.localSource.getZones();
    }

    public long getTotal() {
        return this.localSource.getTotal();
    }

    public String getPassword() {
        return this.localSource.getPassword();
    }

    public boolean isFavorite() {
        return this.localSource.isFavorite();
    }

    public Object sendSms(HashMap<String, Object> params, Continuation<Object> continuation) {
        // Routes params to the remote sendSms.
        return this.remoteSource.sendSms(params, continuation);
    }

    public Object fetchLocations(MultipartBody.Part part, RequestBody body, Continuation<? super List<String>> continuation) {
        // Sends a multipart part and a RequestBody through remoteSource.uploadDeliveryImage. The
        // answer is a list of strings.
        return this.remoteSource.uploadDeliveryImage(part, body, continuation);
    }

    public Object fetchQuote(HashMap<String, Object> params, Continuation<? super Trip> continuation) {
        // Routes params to remoteSource.acceptTrip, with a Trip as the answer.
        return this.remoteSource.acceptTrip(params, continuation);
    }

    public Object fetchPrice(JSONObject body, Continuation<Object> continuation) {
        // Routes the body to remoteSource.deleteListInbox.
        return this.remoteSource.deleteListInbox(body, continuation);
    }

    public Object fetchTripInfo(HashMap<String, Object> params, Continuation<? super AppSettings.MaskFaceSetting> continuation) {
        // Routes params to remoteSource.getFaceMaskAuthSetting.
        return this.remoteSource.getFaceMaskAuthSetting(params, continuation);
    }

    public int getDuration() {
        return this.localSource.getDuration();
    }

    public Double getDistance() {
        return this.localSource.getDistance();
    }

    public boolean isMuted() {
        return this.localSource.isMuted();
    }

    public Object sendDevice(JsonElement element, Continuation<? super retrofit2.Response<Void>> continuation) {
        // Calls remoteSource.sendTrackOnline with a Gson JsonElement. The answer is a Retrofit
        // Response with no body, so only its status and headers carry information.
        return this.remoteSource.sendTrackOnline(element, continuation);
    }

    public Object fetchDocuments(HashMap<String, Object> params, Continuation<? super GatewayFileResponse> continuation) {
        // Routes params to remoteSource.uploadDocumentStripe.
        return this.remoteSource.uploadDocumentStripe(params, continuation);
    }

    public void saveAuth(AppSettings.AboutInfo aboutInfo) {
        // aboutInfo is not checked and reaches localSource.saveLocalAccount as given.
        this.localSource.saveLocalAccount(aboutInfo);
    }

    public void cancelBook(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localSource.cancelBook(bookId);
    }

    public AppSettings.MaskFaceSetting getFaceMask() {
        return this.localSource.getFaceMask();
    }

    public Object fetchFares(String first, String second, Continuation<? super MenuResponse> continuation) {
        // Forwards both strings to remoteSource.getMenu.
        return this.remoteSource.getMenu(first, second, continuation);
    }

    public TermsConfig getSession() {
        return this.localSource.getSession();
    }

    public boolean isSubscribed() {
        return this.localSource.isSubscribed();
    }

    public void stopService() {
        this.localSource.stopService();
    }

    public Object fetchZones(MultipartBody.Part part, RequestBody body, Continuation<? super List<String>> continuation) {
        // Same parameter types as fetchLocations, but calls remoteSource.uploadImageChat.
        return this.remoteSource.uploadImageChat(part, body, continuation);
    }

    public String[] getRoles() {
        return this.localSource.getRoles();
    }

    public Object fetchWallet(HashMap<String, Object> params, Continuation<? super MenuDetailResponse> continuation) {
        // Routes params to remoteSource.getMenuDetail.
        return this.remoteSource.getMenuDetail(params, continuation);
    }

    public String[] getTags() {
        return this.localSource.getTags();
    }

    public boolean isSafe() {
        return this.localSource.isSafe();
    }

    public void setBookTime(String bookId, long time) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // The long time is stored unchanged. Its unit is whatever the store expects.
        this.localSource.setBookTime(bookId, time);
    }

    public void saveJobsForLocation(ArrayList<String> ids, List<Book> jobs, Location location) {
        Intrinsics.checkNotNullParameter(ids, "ids");
        Intrinsics.checkNotNullParameter(jobs, "jobs");
        // ids and jobs must be non-null. location is not checked and may reach saveJobsForLocation
        // as null.
        this.localSource.saveJobsForLocation(ids, jobs, location);
    }

    public String getRegion() {
        return this.localSource.getRegion();
    }

    public ArrayList<Message> getTripsForBook(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // Returns the store's ArrayList<Message> for this book id from getTripsForBook.
        return this.localSource.getTripsForBook(bookId);
    }

    public String getStatusText() {
        return this.localSource.getStatusText();
    }

    public boolean isAvailable() {
        return this.localSource.isAvailable();
    }

    public Object sendOrder(JSONObject body, Continuation<Object> continuation) {
        // Routes the body to remoteSource.sos.
        return this.remoteSource.sos(body, continuation);
    }

    public Object withdraw(HashMap<String, Object> params, Continuation<? super WithdrawResult> continuation) {
        return this.remoteSource.withdraw(params, continuation);
    }

    public void deleteService(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        // Calls localSource.removeAccount with the id.
        this.localSource.removeAccount(id);
    }

    public NoShowState getSettingsModel() {
        return this.localSource.getSettingsModel();
    }

    public int getPriority() {
        return this.localSource.getPriority();
    }

    public boolean isDefault() {
        return this.localSource.isDefault();
    }

    public Object sendNotification(JSONObject body, Continuation<? super JobStartResponse> continuation) {
        // Routes the body to remoteSource.startTrip, answered by a JobStartResponse.
        return this.remoteSource.startTrip(body, continuation);
    }

    public void saveConfig(ServerInfo config) {
        // config is not null-checked before saveConfig.
        this.localSource.saveConfig(config);
    }

    public Object fetchUsers(String first, String second, Continuation<? super LoginResult> continuation) {
        // Calls remoteSource.getFleetInfoById. The LoginResult type is shared with
        // sendLocationReport.
        return this.remoteSource.getFleetInfoById(first, second, continuation);
    }

    public int getRating() {
        // Reads localSource.getRatingCount, so the int is a count from the store.
        return this.localSource.getRatingCount();
    }

    public ActiveTrip getVehicle() {
        return this.localSource.getVehicle();
    }

    public boolean isValid() {
        return this.localSource.isValid();
    }

    public void clearBook(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // Only calls remoteSource.setActiveBook with the id. No local book data is removed.
        this.remoteSource.setActiveBook(bookId);
    }

    public Object fetchSettings(HashMap<String, Object> params, Continuation<Object> continuation) {
        // Routes params to remoteSource.addContact.
        return this.remoteSource.addContact(params, continuation);
    }

    public boolean hasBook(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        return this.localSource.hasBook(id);
    }

    public String getUserName() {
        // Returns the store's getFullName.
        return this.localSource.getFullName();
    }

    public int getTripCount() {
        return this.localSource.getTripCount();
    }

    public ZoneInfo getZoneInfo() {
        return this.localSource.getZoneInfo();
    }

    public boolean isEnabledForAll() {
        return this.localSource.isEnabledForAll();
    }

    public Object sendAddress(JSONObject body, Continuation<? super ConfirmedBook> continuation) {
        // Routes the body to remoteSource.startTripIntercity, answered by a ConfirmedBook.
        return this.remoteSource.startTripIntercity(body, continuation);
    }

    public Object createCreditToken(JSONObject body, Continuation<? super ApiResponse3> continuation) {
        return this.remoteSource.createCreditToken(body, continuation);
    }

    public void syncBooks() {
        // Only calls remoteSource.disconnectSocket. No books are read or written.
        this.remoteSource.disconnectSocket();
    }

    public String[] getAvatars() {
        return this.localSource.getAvatars();
    }

    public String getCountryCode() {
        return this.localSource.getCountryCode();
    }

    public boolean hasAccess() {
        return this.localSource.hasAccess();
    }

    public boolean isUpdated() {
        return this.localSource.isUpdated();
    }

    public void saveDriverInfo(UserProfile driverInfo) {
        Intrinsics.checkNotNullParameter(driverInfo, "driverInfo");
        // Stores a UserProfile, the same type getDriverProfile later reads.
        this.localSource.saveDriverInfo(driverInfo);
    }

    public Object fetchConfig(JSONObject body, Continuation<Object> continuation) {
        // Routes the body to remoteSource.driverCancel.
        return this.remoteSource.driverCancel(body, continuation);
    }

    public VehicleModel getVehicleModel() {
        return this.localSource.getVehicleModel();
    }

    public String getRegistrationId() {
        return this.localSource.getRegistrationId();
    }

    public boolean isHidden() {
        return this.localSource.isHidden();
    }

    public Object getRouteDetail(String id, int number, String tripType, Continuation<? super ScheduleItem> continuation) {
        // Argument order (id, number, tripType) matches remoteSource.getRouteDetail.
        return this.remoteSource.getRouteDetail(id, number, tripType, continuation);
    }

    public void setMaxTrips(int value) {
        this.localSource.setMaxTrips(value);
    }

    public boolean isAutoAccept() {
        return this.localSource.isAutoAccept();
    }

    public String getLanguage() {
        return this.localSource.getLanguage();
    }

    public Object fetchTrip(String value, Continuation<? super Trip> continuation) {
        // Routes the string to remoteSource.getTripDetail.
        return this.remoteSource.getTripDetail(value, continuation);
    }

    public boolean isSharing() {
        return this.localSource.isSharing();
    }

    public void setDelay(int delay) {
        this.localSource.setDelay(delay);
    }

    public boolean hasCard(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // Asks the store whether a card exists for this book id.
        return this.localSource.hasCard(bookId);
    }

    public AppSettings.RouteInfo getRouteInfo() {
        return this.localSource.getRouteInfo();
    }

    public SavedCard getCardType(String card) {
        Intrinsics.checkNotNullParameter(card, "card");
        // Looks up a SavedCard by the card string in the store.
        return this.localSource.getCardType(card);
    }

    public String getIdentifier() {
        return this.localSource.getIdentifier();
    }

    public boolean isSynchronized() {
        return this.localSource.isSynchronized();
    }

    public void saveBooks(List<Book> list, String value) {
        // Neither the list nor value is checked before saveBooks.
        this.localSource.saveBooks(list, value);
    }

    public boolean hasRole(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        return this.localSource.hasRole(id);
    }

    public int getLimitCount() {
        return this.localSource.getLimitCount();
    }

    public String[] getCountries() {
        return this.localSource.getCountries();
    }

    public boolean isTaxable() {
        return this.localSource.isTaxable();
    }

    public Object sendTaxes(HashMap<String, Object> params, Continuation<Object> continuation) {
        // Routes params to remoteSource.trackNotify.
        return this.remoteSource.trackNotify(params, continuation);
    }

    @Override
    public void saveTrip(Trip trip) {
        Intrinsics.checkNotNullParameter(trip, "trip");
        // Writes one Trip through saveTrip. saveTripItem also writes one Trip, but through a
        // separate store method.
        this.localSource.saveTrip(trip);
    }

    public void saveTripList(List<Trip> list) {
        // Calls localSource.saveTrips. saveZones calls the same method.
        this.localSource.saveTrips(list);
    }

    public LoginAccount getAccount() {
        return this.localSource.getAccount();
    }

    public ArrayList<TripListItem> getTripsList() {
        return this.localSource.getTripsList();
    }

    public AppSettings.Preferences getPreferences() {
        return this.localSource.getPreferences();
    }

    public String getBookLabel() {
        return this.localSource.getBookLabel();
    }

    public boolean isRunning() {
        return this.localSource.isRunning();
    }

    @Override
    public boolean isClosed() {
        return this.localSource.isClosed();
    }

    public int getMaxCount() {
        return this.localSource.getMaxCount();
    }

    public Double getBalance() {
        return this.localSource.getBalance();
    }

    public HashMap<String, String> getHeaders() {
        return this.localSource.getHeaders();
    }

    public boolean isCharging() {
        return this.localSource.isCharging();
    }

    public boolean isIdValid(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        return this.localSource.isIdValid(id);
    }

    @Override
    public List<Book> getBooksByStatus(String tripId, Trip.TripStatus status) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        Intrinsics.checkNotNullParameter(status, "status");
        // Both arguments are checked. getBooksByTripAndStatus takes the same arguments but reaches
        // a separate store query.
        return this.localSource.getBooksByStatus(tripId, status);
    }

    public void saveMessages(List<Message> messages) {
        Intrinsics.checkNotNullParameter(messages, "messages");
        this.localSource.saveMessages(messages);
    }

    public String getRemoteName() {
        return this.localSource.getRemoteName();
    }

    public String getDeviceName() {
        return this.localSource.getDeviceName();
    }

    public String getFormattedValue(boolean flag) {
        return this.localSource.getFormattedValue(flag);
    }

    public String getCompany() {
        return this.localSource.getCompany();
    }

    public boolean isHome() {
        return this.localSource.isHome();
    }

    public void saveServiceArray(ArrayList<ServiceOption> services) {
        Intrinsics.checkNotNullParameter(services, "services");
        this.localSource.saveServiceArray(services);
    }

    @Override
    public void updateStatus(String bookId, int status) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // Only bookId is checked. The int status goes to the store unchanged.
        this.localSource.updateStatus(bookId, status);
    }

    public void setEnabled(boolean enabled) {
        this.localSource.setEnabled(enabled);
    }

    public int getTimeout() {
        return this.localSource.getTimeout();
    }

    public String getPlate() {
        return this.localSource.getPlate();
    }

    public int getRegionCode() {
        return this.localSource.getRegionCode();
    }

    public boolean isReachable() {
        return this.localSource.isReachable();
    }

    public void setAutoSync(boolean enabled) {
        this.localSource.setAutoSync(enabled);
    }

    @Override
    public boolean isTripActive(String tripId, int value) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        // The answer depends on the store's rule for this trip id and int.
        return this.localSource.isTripActive(tripId, value);
    }

    public void saveJobList(List<SavedCard> list) {
        this.localSource.saveJobList(list);
    }

    public boolean hasNext() {
        return this.localSource.hasNext();
    }

    public String getNickname() {
        return this.localSource.getNickname();
    }

    public int getRetryCount() {
        return this.localSource.getRetryCount();
    }

    public boolean isEmpty() {
        return this.localSource.isEmpty();
    }

    public void setAvatar(String avatar) {
        Intrinsics.checkNotNullParameter(avatar, "avatar");
        this.localSource.setAvatar(avatar);
    }

    @Override
    public int getSize() {
        return this.localSource.getSize();
    }

    public void sendPhoneCode(String phoneNumber, String country) {
        Intrinsics.checkNotNullParameter(phoneNumber, "phoneNumber");
        Intrinsics.checkNotNullParameter(country, "country");
        // Stores the phone number and country locally through savePhoneNumber. Nothing is sent to
        // the network here.
        this.localSource.savePhoneNumber(phoneNumber, country);
    }

    public boolean isSelected() {
        return this.localSource.isSelected();
    }

    public PositionInfo getLocation() {
        return this.localSource.getLocation();
    }

    public VehicleInfo getVehicleInfo() {
        return this.localSource.getVehicleInfo();
    }

    public boolean isOpen() {
        return this.localSource.isOpen();
    }

    public Object fetchGroups(HashMap<String, Object> params, Continuation<? super SaveBankResponse> continuation) {
        // Routes params to remoteSource.updateBankingInfo.
        return this.remoteSource.updateBankingInfo(params, continuation);
    }

    @Override
    public void setVisible(boolean visible) {
        this.localSource.setVisible(visible);
    }

    public void setPageSize(int size) {
        this.localSource.setPageSize(size);
    }

    public List<QueueItem> getJobs() {
        return this.localSource.getJobs();
    }

    public Object getReportSettlement(HashMap<String, Object> params, Continuation<? super SettlementResponse> continuation) {
        // fetchHints calls this same remote method with the same types.
        return this.remoteSource.getReportSettlement(params, continuation);
    }

    public Object fetchTimes(JSONObject body, Continuation<Object> continuation) {
        // Routes the body to remoteSource.getPosition.
        return this.remoteSource.getPosition(body, continuation);
    }

    public String getPhoto() {
        return this.localSource.getPhoto();
    }

    public boolean isCompleted() {
        return this.localSource.isCompleted();
    }

    public void updateBookItems(String bookId, boolean flag, List<String> list) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // bookId is checked. The list is not, and may reach updateBookItems as null.
        this.localSource.updateBookItems(bookId, flag, list);
    }

    @Override
    public void saveBook(Book book) {
        Intrinsics.checkNotNullParameter(book, "book");
        this.localSource.saveBook(book);
    }

    public void sendNumber(String number) {
        Intrinsics.checkNotNullParameter(number, "number");
        // A local-store call. This method sends no network request.
        this.localSource.sendNumber(number);
    }

    public long getBookDuration(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // Returns a long duration for the book as computed by the store.
        return this.localSource.getBookDuration(bookId);
    }

    public boolean hasToken() {
        return this.localSource.hasToken();
    }

    public Receipt getTripReceipt(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        return this.localSource.getTripReceipt(bookId);
    }

    public boolean isGranted() {
        return this.localSource.isGranted();
    }

    public boolean isFinished() {
        return this.localSource.isFinished();
    }

    @Override
    public int getCapacity() {
        return this.localSource.getCapacity();
    }

    public OperatorInfo getOperator() {
        return this.localSource.getOperator();
    }

    public Object getIntercityZoneName(String value, Continuation<? super ZoneResponse> continuation) {
        // Routes the string to remoteSource.getIntercityZoneName.
        return this.remoteSource.getIntercityZoneName(value, continuation);
    }

    public boolean isBlocked() {
        return this.localSource.isBlocked();
    }

    public void setCurrency(Currency currency) {
        Intrinsics.checkNotNullParameter(currency, "currency");
        this.localSource.setCurrency(currency);
    }

    @Override
    public Trip getTrip(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        return this.localSource.getTrip(id);
    }

    public void setLocation(Location location) {
        this.localSource.setLocation(location);
    }

    public int getIndex() {
        return this.localSource.getIndex();
    }

    public List<CreditWallet> getCurrencyOptions() {
        return this.localSource.getCurrencyOptions();
    }

    public Object getListQueue(JSONObject body, Continuation<? super ArrayList<IdNamePair>> continuation) {
        // fetchInbox makes this same remote call with the same types.
        return this.remoteSource.getListQueue(body, continuation);
    }

    @Override
    public void setCount(int count) {
        this.localSource.setCount(count);
    }

    public void updateLocation(Location location, String value) {
        Intrinsics.checkNotNullParameter(location, "location");
        // location is checked but value is not. sendLocation has the same shape but reaches a
        // different store method.
        this.localSource.updateLocation(location, value);
    }

    public double getRateValue(String value) {
        return this.localSource.getRateValue(value);
    }

    public PaymentMethod getPaymentMethod() {
        return this.localSource.getPaymentMethod();
    }

    public Pair<String, String> getSpecialOffers() {
        // Returns the store's kotlin Pair of two strings.
        return this.localSource.getSpecialOffers();
    }

    public boolean isEnabledFlag(boolean flag) {
        return this.localSource.isEnabledFlag(flag);
    }

    public void updateBookDetails(String bookId, Address address) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // Only bookId is checked. A null Address reaches updateBookDetails unchanged.
        this.localSource.updateBookDetails(bookId, address);
    }

    @Override
    public String getLabel() {
        return this.localSource.getLabel();
    }

    public void sendLocation(Location location, String value) {
        Intrinsics.checkNotNullParameter(location, "location");
        // Writes to the local store through its sendLocation.
        this.localSource.sendLocation(location, value);
    }

    public Object fetchSubscriptions(HashMap<String, Object> params, Continuation<? super BookInfoResponse> continuation) {
        // Routes params to remoteSource.getBook, answered by a BookInfoResponse.
        return this.remoteSource.getBook(params, continuation);
    }

    public ArrayList<ServiceOption> getServiceList() {
        return this.localSource.getServiceList();
    }

    public String getStreet() {
        return this.localSource.getStreet();
    }

    public boolean isIdAllowed(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        return this.localSource.isIdAllowed(id);
    }

    public Object fetchMeta(JSONObject body, Continuation<Object> continuation) {
        // Routes the body to remoteSource.updateDeviceToken.
        return this.remoteSource.updateDeviceToken(body, continuation);
    }

    @Override
    public void cancelMessage(String bookId) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localSource.cancelMessage(bookId);
    }

    public void setUsername(String username) {
        Intrinsics.checkNotNullParameter(username, "username");
        this.localSource.setUsername(username);
    }

    public List<Book> getTripsByBook(String tripId) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        return this.localSource.getTripsByBook(tripId);
    }

    public boolean isLoaded() {
        return this.localSource.isLoaded();
    }

    @Override
    public boolean isFull() {
        return this.localSource.isFull();
    }

    public List<Book> getBooksByTripAndStatus(String tripId, Trip.TripStatus status) {
        Intrinsics.checkNotNullParameter(tripId, "tripId");
        Intrinsics.checkNotNullParameter(status, "status");
        return this.localSource.getBooksByTripAndStatus(tripId, status);
    }

    public CompanyInfo getPaymentInfo() {
        return this.localSource.getPaymentInfo();
    }

    public boolean isLocalMode() {
        return this.localSource.isLocalMode();
    }

    public Object fetchLabels(String value, Continuation<? super LogLevelResponse> continuation) {
        // Routes the string to remoteSource.getLogLevel.
        return this.remoteSource.getLogLevel(value, continuation);
    }

    public void setBookFlag(String bookId, boolean flag) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        // Calls the store's updateBookFlag. updateBookFlags takes more arguments and is a separate
        // call.
        this.localSource.updateBookFlag(bookId, flag);
    }

    @Override
    public void updateMessage(Message model, String bookId) {
        Intrinsics.checkNotNullParameter(model, "model");
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localSource.updateMessage(model, bookId);
    }

    public Object fetchVersion(Continuation<? super Integer> continuation) {
        // Calls remoteSource.bookIn with no arguments, answered by an Integer.
        return this.remoteSource.bookIn(continuation);
    }

    public Object fetchTripStatus(String value, Continuation<? super Trip> continuation) {
        // Routes the string to remoteSource.getBookingsFinished, answered by a Trip.
        return this.remoteSource.getBookingsFinished(value, continuation);
    }

    public List<Book> getBookList(int first, int second) {
        return this.localSource.getBookList(first, second);
    }

    public boolean isDisabled() {
        return this.localSource.isDisabled();
    }

    /**
     * Order matters: the socket is connected to the stored server before the login request is
     * sent.
     */
    public void sendQueries(JSONObject queries, ServerResponse.TripListener listener) {
        // The check runs before the socket is touched, so a null body fails without opening a
        // connection.
        Intrinsics.checkNotNullParameter(queries, "queries");
        // getServerUrl reads the local store, so this step depends on a server already saved there.
        sendServer(getServerUrl());
        // login takes no Continuation, so its outcome arrives through the LoginSaver. That object
        // receives this same local store and the caller's listener, so the response handling can
        // reach both.
        this.remoteSource.login(queries, new LoginSaver(this.localSource, listener));
    }

    @Override
    public Book getBookByName(String value) {
        return this.localSource.getBookByName(value);
    }

    public Object fetchPage(int page, Continuation<? super Integer> continuation) {
        // Routes the page number to remoteSource.bookOff.
        return this.remoteSource.bookOff(page, continuation);
    }

    public boolean isDirectional() {
        return this.localSource.isDirectional();
    }

    public Object getFlightInfo(JSONObject body, Continuation<? super FlightInfo> continuation) {
        // Routes the body to the remote getFlightInfo.
        return this.remoteSource.getFlightInfo(body, continuation);
    }

    public int getMaxSize() {
        return this.localSource.getMaxSize();
    }

    public boolean isOpenNow() {
        return this.localSource.isOpenNow();
    }

    @Override
    public int getStatus() {
        return this.localSource.getStatus();
    }

    public boolean isAdmin() {
        return this.localSource.isAdmin();
    }

    public boolean isDeleted() {
        return this.localSource.isDeleted();
    }

    public boolean isAccepted() {
        return this.localSource.isAccepted();
    }

    public boolean isNameValid(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        return this.localSource.isNameValid(id);
    }

    public void updateContact(String first, String second, String third, String fourth, String fifth, String sixth) {
        // Six strings are forwarded by position and none is checked. Swapping any two at a call
        // site would still compile.
        this.localSource.updateContact(first, second, third, fourth, fifth, sixth);
    }

    @Override
    public int getIdNumber() {
        return this.localSource.getIdNumber();
    }

    public boolean isVisible() {
        return this.localSource.isVisible();
    }

    public boolean isRemote() {
        return this.localSource.isRemote();
    }

    public int getTripLabel(String value) {
        return this.localSource.getTripLabel(value);
    }

    public void setEmail(String email) {
        Intrinsics.checkNotNullParameter(email, "email");
        this.localSource.setEmail(email);
    }

    @Override
    public String getRawName() {
        return this.localSource.getRawName();
    }

    public Object fetchBookings(JSONObject body, Continuation<? super TripsResponse> continuation) {
        // Routes the body to remoteSource.getMyTrips, answered by a TripsResponse.
        return this.remoteSource.getMyTrips(body, continuation);
    }

    public Object fetchLogs(HashMap<String, Object> params, Continuation<? super ReportDetail> continuation) {
        // Routes params to remoteSource.getReport.
        return this.remoteSource.getReport(params, continuation);
    }

    public void updateBookTags(String bookId, List<Address> list) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        this.localSource.updateBookTags(bookId, list);
    }

    @Override
    public void saveTripItem(Trip it) {
        Intrinsics.checkNotNullParameter(it, "it");
        this.localSource.saveTripItem(it);
    }

    public Object fetchHints(HashMap<String, Object> params, Continuation<? super SettlementResponse> continuation) {
        // Same remote call as getReportSettlement.
        return this.remoteSource.getReportSettlement(params, continuation);
    }

    public boolean isTokenValid(String value) {
        return this.localSource.isTokenValid(value);
    }

    public void resetBooks() {
        this.localSource.resetBooks();
    }

    @Override
    public boolean isAllowedName(String value) {
        return this.localSource.isAllowedName(value);
    }

    public Object fetchDeals(HashMap<String, Object> params, Continuation<? super RouteTimes> continuation) {
        // Routes params to remoteSource.callStreetETA, answered by RouteTimes.
        return this.remoteSource.callStreetETA(params, continuation);
    }

    public CategoryInfo getCategory() {
        return this.localSource.getCategory();
    }

    public List<KeyValueItem> getSnapshots() {
        return this.localSource.getSnapshots();
    }

    public boolean isExpired() {
        return this.localSource.isExpired();
    }

    @Override
    public void saveSession(PositionInfo positionInfo) {
        this.localSource.saveSession(positionInfo);
    }

    public Object fetchVersions(JSONObject body, Continuation<Object> continuation) {
        // Routes the body to remoteSource.cancel.
        return this.remoteSource.cancel(body, continuation);
    }

    public List<SavedCard> getTripList() {
        return this.localSource.getTripList();
    }

    public Object fetchHelp(JSONObject body, Continuation<? super NearbyPlace> continuation) {
        // Routes the body to remoteSource.getSosPhoneNumber, answered by a NearbyPlace.
        return this.remoteSource.getSosPhoneNumber(body, continuation);
    }

    public boolean isAutoRenew() {
        return this.localSource.isAutoRenew();
    }

    public void resetSession() {
        this.localSource.resetSession();
    }

    @Override
    public boolean isCanceled() {
        return this.localSource.isCanceled();
    }

    public Object fetchAvailability(JSONObject body, Continuation<? super CancelResponse> continuation) {
        // Routes the body to remoteSource.cancelTripIntercity.
        return this.remoteSource.cancelTripIntercity(body, continuation);
    }

    public Object fetchContact(String value, Continuation<? super ServerResponse> continuation) {
        // Routes the string to remoteSource.getConfigRemote, answered by a ServerResponse.
        return this.remoteSource.getConfigRemote(value, continuation);
    }

    public Object fetchInbox(JSONObject body, Continuation<? super ArrayList<IdNamePair>> continuation) {
        // Same remote call as getListQueue.
        return this.remoteSource.getListQueue(body, continuation);
    }

    public String getServerUrl() {
        // Read fresh from localSource.baseUrl on every call, so a server saved later is used by
        // the next sendQueries.
        return this.localSource.baseUrl();
    }

    public boolean isPublic() {
        return this.localSource.isPublic();
    }

    public void saveZones(List<Trip> trips) {
        // Saves trips through localSource.saveTrips, the same call as saveTripList.
        this.localSource.saveTrips(trips);
    }

    @Override
    public boolean isBookSaved(Book book) {
        Intrinsics.checkNotNullParameter(book, "book");
        return this.localSource.isBookSaved(book);
    }

    public Object fetchExtras(JSONObject body, Continuation<? super ChangePasswordResponse> continuation) {
        // Routes the body to remoteSource.changePassword.
        return this.remoteSource.changePassword(body, continuation);
    }

    public boolean isTripEnabled() {
        return this.localSource.isTripEnabled();
    }

    public Object fetchItems(int value, String text, Continuation<? super List<ScheduleItem>> continuation) {
        // Routes both arguments to remoteSource.getListRoute.
        return this.remoteSource.getListRoute(value, text, continuation);
    }

    public String getSecret() {
        return this.localSource.getSecret();
    }

    public boolean isVerifiedFlag() {
        return this.localSource.isVerifiedFlag();
    }

    public void updateMessagesStatus(String messagesId, int value) {
        Intrinsics.checkNotNullParameter(messagesId, "messagesId");
        this.localSource.updateMessagesStatus(messagesId, value);
    }

    @Override
    public void updateNote(String bookId, String note) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Intrinsics.checkNotNullParameter(note, "note");
        this.localSource.updateNote(bookId, note);
    }

    public Object fetchFeatures(JSONObject body, Continuation<? super BalanceResponse> continuation) {
        // Routes the body to remoteSource.checkDriverBalance.
        return this.remoteSource.checkDriverBalance(body, continuation);
    }

    public Object fetchCheckins(Continuation<? super ContactsResponse> continuation) {
        // Calls remoteSource.getContacts with no arguments.
        return this.remoteSource.getContacts(continuation);
    }

    public ArrayList<ServiceOption> getFleets() {
        return this.localSource.getFleets();
    }

    public String getLocale2() {
        return this.localSource.getLocale2();
    }

    public boolean isNameAllowed(String value) {
        return this.localSource.isNameAllowed(value);
    }

    public void setNewPassword(String newPW) {
        Intrinsics.checkNotNullParameter(newPW, "newPW");
        this.localSource.setNewPassword(newPW);
    }

    @Override
    public void setStatusText(String status) {
        Intrinsics.checkNotNullParameter(status, "status");
        this.localSource.setStatusText(status);
    }

    public Object fetchSummaries(HashMap<String, Object> params, Continuation<? super BankVerificationState> continuation) {
        // Routes params to remoteSource.checkBankingStatus.
        return this.remoteSource.checkBankingStatus(params, continuation);
    }

    public String getDeviceId() {
        return this.localSource.getDeviceId();
    }

    public boolean isDeviceAllowed(String value) {
        return this.localSource.isDeviceAllowed(value);
    }

    public Object fetchSnapshots(HashMap<String, Object> params, Continuation<Object> continuation) {
        // Routes params to remoteSource.pushLanguage.
        return this.remoteSource.pushLanguage(params, continuation);
    }

    public void setRemoteMode(boolean enabled) {
        this.localSource.setRemoteMode(enabled);
    }

    /**
     * What getTokenMapProvider needs to name the driver: the fleet and the driver's id.
     */
    public HashMap<String, Object> getMapTokenParams() {
        // A new map is built on each call, so callers may change it without affecting later
        // results.
        HashMap<String, Object> params = new HashMap<>();
        // The fleet value is whatever localSource.getRegion returns, and it may be null.
        params.put("fleetId", getRegion());
        UserProfile profile = getDriverProfile();
        // A missing profile still adds the key, with a null value. For example, region F1 and no
        // profile give fleetId=F1 and userId=null. HashMap accepts null values, so checking for
        // the key alone does not show the id is known.
        params.put("userId", profile == null ? null : profile.getUserId());
        return params;
    }

    public ConnectionManager.State getConnectionState() {
        // Reads the state through remoteSource.socketConfig() on every call. Nothing is cached
        // here.
        return this.remoteSource.socketConfig().getState();
    }

    public String getFcmToken() {
        // Same store call as getToken, so both methods return the same value.
        return this.localSource.getToken();
    }

    public String getMapToken() {
        // Reads the map token from the local store.
        return this.localSource.getMapToken();
    }
}
