/*
 * Gives the app one interface over its local SQLCipher database. `values` is the only abstract
 * member; every other member has a default body that passes `values` to a helper. Most members
 * read or write one named value through DaoStore, keyed by a fixed name or by a prefix plus an id,
 * as in "book:${bookId}". Reads whose return type is non-null fall back to 0, false, an empty
 * string or an empty collection when nothing is stored. Settings go through SettingsDao, and
 * bookings and trips through BookDao and TripDao. A few members, such as getHeaders, getLabel and
 * updateQueueStatus, are built from other members and see whatever those return at call time.
 */
package unnamed

import android.content.Context
import android.location.Location
import net.sqlcipher.database.SQLiteDatabase

/**
 * The local store as the rest of the app sees it: SqlPersistentStore implements it over the app
 * database (values), and BookingRepository hands every call on to the store. Members without an
 * implementation in SqlPersistentStore keep their value among the store's named values.
 */
interface DBSource {
    /**
     * Every default member hands this database to DaoStore, SettingsDao, BookDao, TripDao,
     * ConfigDao, UserSchema or ReceiptRepository, so an implementation must supply it before any
     * of them is called.
     */
    val values: SQLiteDatabase

    /**
     * A null server URL from SettingsDao becomes "", so callers cannot tell an unset server from
     * an empty one.
     */
    fun baseUrl(): String = SettingsDao.getServerUrl(values) ?: ""

    /**
     * Uses the same empty-string fallback as baseUrl; reportUrl below does the same for the report
     * server.
     */
    fun menuUrl(): String = SettingsDao.getMenuServer(values) ?: ""

    fun reportUrl(): String = SettingsDao.getReportServer(values) ?: ""

    /**
     * Unlike the URL getters, this keeps null, so a caller can tell a missing token from an empty
     * one.
     */
    fun menuToken(): String? = SettingsDao.getMenuToken(values)

    /**
     * Reads the value that saveAccount writes under the plain "account" key.
     */
    fun getAccount(): LoginAccount? = DaoStore.read<LoginAccount>(values, "account")

    /**
     * The key is built from the id by string templating, so a null bookId gives "bookTags:null",
     * and all null-id calls share that one entry.
     */
    fun updateBookTags(bookId: String?, list: List<@JvmSuppressWildcards Address>?) { DaoStore.put(values, "bookTags:${bookId}", list) }

    fun saveAccount(account: LoginAccount?) { DaoStore.put(values, "account", account) }

    /**
     * Returns 0 until saveLoginType has stored a type.
     */
    fun loginType(): Int = DaoStore.read<Int>(values, "loginType") ?: 0

    /** 1 after a username/password sign-in (the app token then comes by password grant). */
    fun saveLoginType(type: Int) { DaoStore.put(values, "loginType", type) }

    /**
     * Always returns two elements: index 0 is the value under "clientId" and index 1 the value
     * under "clientSecret"; either may be null. No member of this interface writes either key.
     */
    fun getClientKeys(): Array<String?> = arrayOf(DaoStore.read<String>(values, "clientId"), DaoStore.read<String>(values, "clientSecret"))

    /**
     * The string stored here is what getAuthToken returns and what getLabel parses as JSON.
     */
    fun saveAddition(addition: String) { DaoStore.put(values, "addition", addition) }

    /**
     * Zones and fleet info are stored through SettingsDao, the same helper that the URL getters
     * and getRegion read from.
     */
    fun saveGlobalZones(zones: Any?) { SettingsDao.saveGlobalZones(values, zones) }

    fun saveFleetInfo(fleetId: String?, server: String, info: Any?) { SettingsDao.saveFleetInfo(values, fleetId, server, info) }

    /**
     * An alias of getDriverInfo, so it reads the "driverInfo" value that clearDriverInfo removes.
     */
    fun getDriverProfile(): UserProfile? = getDriverInfo()

    /**
     * The fleet id, or "" when none is stored; getHeaders sends it as "fleetId".
     */
    fun getRegion(): String = SettingsDao.getFleetId(values) ?: ""

    /**
     * getToken and saveToken share the "fcmToken" key. hasToken reads a separate Boolean under
     * "token", so hasToken does not follow this value.
     */
    fun getToken(): String? = DaoStore.read<String>(values, "fcmToken")

    fun saveToken(token: String?) { DaoStore.put(values, "fcmToken", token) }

    /**
     * Returns the raw string that saveAddition wrote, unparsed.
     */
    fun getAuthToken(): String? = DaoStore.read<String>(values, "addition")

    /**
     * Builds a new map on each call with exactly two entries, using "" for a missing value. For
     * example, with no driver profile and fleet id "f1" the result is {userId="", fleetId="f1"}.
     */
    fun getHeaders(): HashMap<String, String> = hashMapOf("userId" to (getDriverInfo()?.userId ?: ""), "fleetId" to getRegion())

    /**
     * Counts the ids held by BookStorage instead of reading `values`, so it can differ from the
     * bookings in the database.
     */
    fun getCount(): Int = BookStorage.getBookIds().size

    /**
     * Gives null when no auth token is stored or when the text is not valid JSON, because
     * runCatching absorbs the parse exception. For valid JSON with no "access_token" field,
     * optString gives "". For example, {"access_token":"abc"} yields "abc".
     */
    fun getLabel(): String? = getAuthToken()?.let { runCatching { org.json.JSONObject(it).optString("access_token") }.getOrNull() }

    fun getBookByName(value: String?): Book? = BookDao.getBook(values, value)

    /**
     * The vehicle type is part of the key, so each type has its own flag and a null type reads
     * "eb:null". The default is false.
     */
    fun isEb(vehicleType: String?): Boolean = DaoStore.read<Boolean>(values, "eb:$vehicleType") ?: false

    fun getDistanceUnit(): String? = DaoStore.read<String>(values, "distanceUnit")

    /**
     * Returns 0 until a dispatch mode is stored.
     */
    fun getDispatchMode(): Int = DaoStore.read<Int>(values, "dispatchMode") ?: 0

    /**
     * A booking with a null id is never shown, and the store is not consulted for it. Otherwise
     * the check asks only whether an entry under "deniedBook:${bookId}" is present, not what it
     * holds.
     */
    fun canShowBook(book: Book): Boolean = book.bookId != null && !DaoStore.contains(values, "deniedBook:${book.bookId}")

    fun saveQueueInfo(queueInfo: Any?) { DaoStore.put(values, "queueInfo", queueInfo) }

    /** Joined or left a queue: "busy" is the driver's place in a queue, read with the queue id. */
    fun updateQueueStatus(joined: Boolean, queueId: String?, position: Any?) {
        // The busy flag follows `joined` and is written before the queue id, so a reader that runs
        // between the two writes sees the new flag with the old queue id.
        setBusy(joined)
        DaoStore.put(values, "queueId", queueId)
    }

    /**
     * Removes the row through BookDao. getBook reads a separate "book:${bookId}" entry, which
     * cancelBook clears.
     */
    fun deleteBook(bookId: String) { BookDao.deleteBook(values, bookId) }

    /**
     * Reads false until a value is stored.
     */
    val isSettingShowFareWithoutPromoON: Boolean
        get() = DaoStore.read<Boolean>(values, "showFareWithoutPromo") ?: false

    /**
     * Reads and writes the same key, so setting it to true lasts across sessions until it is set
     * to false.
     */
    var kickOutShown: Boolean
        get() = DaoStore.read<Boolean>(values, "kickOutShown") ?: false
        set(value) { DaoStore.put(values, "kickOutShown", value) }

    /**
     * Unlike the other Int reads here, this falls back to 1, not 0.
     */
    val savedRingtone: Int
        get() = DaoStore.read<Int>(values, "ringtone") ?: 1

    /**
     * Nullable, so callers can tell an unset fare mode from a stored 0.
     */
    val showFare: Int?
        get() = DaoStore.read<Int>(values, "showFare")

    /**
     * Removes the entry under "book:${bookId}" that getBook and hasBook read.
     */
    fun cancelBook(bookId: String?) { DaoStore.remove(values, "book:${bookId}") }

    fun cancelMessage(bookId: String?) { DaoStore.remove(values, "message:${bookId}") }

    /**
     * cancelTrip, both deleteTrip overloads and removeTrip all remove "trip:${id}", the key that
     * getTrip reads, so a change to that key format must be made in all of them.
     */
    fun cancelTrip(tripId: String?) { DaoStore.remove(values, "trip:${tripId}") }

    /**
     * Removes the whole "driverInfo" family through DaoStore, the name that getDriverInfo and
     * getDriverProfile read.
     */
    fun clearDriverInfo() { DaoStore.removeFamily(values, "driverInfo") }

    /**
     * Removes the "session" family, the name that getSession reads and saveSession writes.
     */
    fun clearSession() { DaoStore.removeFamily(values, "session") }

    fun deleteBookAndWarning(bookId: String) { DaoStore.remove(values, "bookAndWarning:${bookId}") }

    fun deleteTrip(tripId: String?) { DaoStore.remove(values, "trip:${tripId}") }

    /**
     * Forwards the trip's id, so a trip with a null id removes "trip:null".
     */
    fun deleteTrip(it: Trip) { deleteTrip(it.tripId) }

    fun getActiveCurrency(): Currency? = DaoStore.read<Currency>(values, "activeCurrency")

    /**
     * Stored under "auth" even though it is read as incentive info.
     */
    fun getAuth(): AppSettings.IncentiveInfo? = DaoStore.read<AppSettings.IncentiveInfo>(values, "auth")

    fun getAvatars(): Array<String> = DaoStore.read<Array<String>>(values, "avatars") ?: emptyArray()

    fun getBalance(): Double? = DaoStore.read<Double>(values, "balance")

    /**
     * A null id reads "book:null".
     */
    fun getBook(bookId: String?): Book? = DaoStore.read<Book>(values, "book:${bookId}")

    fun getBookDuration(bookId: String?): Long = DaoStore.read<Long>(values, "bookDuration:${bookId}") ?: 0L

    fun getBookLabel(): String = DaoStore.read<String>(values, "bookLabel") ?: ""

    fun getBookList(first: Int, second: Int): List<Book> = DaoStore.read<List<Book>>(values, "bookList") ?: emptyList()

    fun getBookSummary(bookId: String?): TrackSummary? = DaoStore.read<TrackSummary>(values, "bookSummary:${bookId}")

    fun getBooks(): List<Book>? = DaoStore.read<List<Book>>(values, "books")

    /**
     * Returns an empty list, without reading the store, when either argument is null. When both
     * are set it returns whatever getBooksByTripAndStatus finds, or an empty list if that is null.
     */
    fun getBooksByStatus(tripId: String?, status: Trip.TripStatus?): List<Book> =
        if (tripId == null || status == null) emptyList() else getBooksByTripAndStatus(tripId, status).orEmpty()

    fun getBooksByTripAndStatus(tripId: String, status: Trip.TripStatus): List<Book>? = DaoStore.read<List<Book>>(values, "booksByTripAndStatus:${tripId}")

    fun getCache(): BankInfo? = DaoStore.read<BankInfo>(values, "cache")

    fun getCapacity(): Int = DaoStore.read<Int>(values, "capacity") ?: 0

    /**
     * The card string forms the key, e.g. "cardType:visa" for "visa".
     */
    fun getCardType(card: String?): SavedCard? = DaoStore.read<SavedCard>(values, "cardType:${card}")

    fun getCategory(): CategoryInfo? = DaoStore.read<CategoryInfo>(values, "category")

    fun getCode(): String = DaoStore.read<String>(values, "code") ?: ""

    fun getCompany(): String = DaoStore.read<String>(values, "company") ?: ""

    fun getCountries(): Array<String> = DaoStore.read<Array<String>>(values, "countries") ?: emptyArray()

    fun getCountryCode(): String? = DaoStore.read<String>(values, "countryCode")

    fun getCurrencyCode(): String? = DaoStore.read<String>(values, "currencyCode")

    fun getCurrencyOptions(): List<CreditWallet> = DaoStore.read<List<CreditWallet>>(values, "currencyOptions") ?: emptyList()

    fun getDeviceId(): String = DaoStore.read<String>(values, "deviceId") ?: ""

    fun getDeviceName(): String = DaoStore.read<String>(values, "deviceName") ?: ""

    fun getDriverInfo(): UserProfile? = DaoStore.read<UserProfile>(values, "driverInfo")

    fun getDuration(): Int = DaoStore.read<Int>(values, "duration") ?: 0

    /**
     * The key is "faceMaskAuth", not the method's name.
     */
    fun getFaceMask(): AppSettings.MaskFaceSetting? = DaoStore.read<AppSettings.MaskFaceSetting>(values, "faceMaskAuth")

    fun getFleetCode(): String? = DaoStore.read<String>(values, "fleetCode")

    fun getFleetType(): Int = DaoStore.read<Int>(values, "fleetType") ?: 0

    /**
     * Returns a new empty list when nothing is stored, so adding to that list changes nothing in
     * the store.
     */
    fun getFleets(): ArrayList<ServiceOption> = DaoStore.read<ArrayList<ServiceOption>>(values, "fleets") ?: ArrayList()

    fun getFormattedValue(flag: Boolean): String = DaoStore.read<String>(values, "formattedValue") ?: ""

    fun getFullName(): String = DaoStore.read<String>(values, "fullName") ?: ""

    fun getIdNumber(): Int = DaoStore.read<Int>(values, "idNumber") ?: 0

    fun getIdentifier(): String = DaoStore.read<String>(values, "identifier") ?: ""

    fun getIndex(): Int = DaoStore.read<Int>(values, "index") ?: 0

    fun getJobs(): List<QueueItem> = DaoStore.read<List<QueueItem>>(values, "jobs") ?: emptyList()

    fun getLastTrip(): Trip? = DaoStore.read<Trip>(values, "lastTrip")

    fun getLimit(): Int = DaoStore.read<Int>(values, "limit") ?: 0

    fun getLimitCount(): Int = DaoStore.read<Int>(values, "limitCount") ?: 0

    fun getLocale(): String = DaoStore.read<String>(values, "locale") ?: ""

    fun getLocale2(): String = DaoStore.read<String>(values, "locale2") ?: ""

    /**
     * Reads the "position" entry that setLocation writes.
     */
    fun getLocation(): PositionInfo? = DaoStore.read<PositionInfo>(values, "position")

    fun getMaxCount(): Int = DaoStore.read<Int>(values, "maxCount") ?: 0

    fun getMaxSize(): Int = DaoStore.read<Int>(values, "maxSize") ?: 0

    fun getMessage(): String = DaoStore.read<String>(values, "message") ?: ""

    fun getName(): String = DaoStore.read<String>(values, "name") ?: ""

    fun getNickname(): String = DaoStore.read<String>(values, "nickname") ?: ""

    /**
     * Stored under "bankingSetting".
     */
    fun getOperator(): OperatorInfo? = DaoStore.read<OperatorInfo>(values, "bankingSetting")

    fun getPassengerCount(): Int = DaoStore.read<Int>(values, "passengerCount") ?: 0

    fun getPassword(): String = DaoStore.read<String>(values, "password") ?: ""

    /**
     * Stored under "companyInfo".
     */
    fun getPaymentInfo(): CompanyInfo? = DaoStore.read<CompanyInfo>(values, "companyInfo")

    fun getPaymentMethod(): PaymentMethod? = DaoStore.read<PaymentMethod>(values, "paymentMethod")

    fun getPayments(): ArrayList<PickupResponse> = DaoStore.read<ArrayList<PickupResponse>>(values, "payments") ?: ArrayList()

    fun getPhoto(): String = DaoStore.read<String>(values, "photo") ?: ""

    /**
     * Takes the plate from ConfigDao's vehicle record and gives "" when either the vehicle or its
     * plate number is null.
     */
    fun getPlate(): String = ConfigDao.getVehicle(values)?.plateNumber ?: ""

    fun getPreferenceSet(value: String?): AppSettings.PreferenceSet? = DaoStore.read<AppSettings.PreferenceSet>(values, "preferenceSet")

    fun getPreferences(): AppSettings.Preferences? = DaoStore.read<AppSettings.Preferences>(values, "preferences")

    fun getPriority(): Int = DaoStore.read<Int>(values, "priority") ?: 0

    fun getRateValue(value: String?): Double = DaoStore.read<Double>(values, "rateValue") ?: 0.0

    fun getRatingCount(): Int = DaoStore.read<Int>(values, "ratingCount") ?: 0

    fun getRawName(): String = DaoStore.read<String>(values, "rawName") ?: ""

    fun getRegistrationId(): String = DaoStore.read<String>(values, "registrationId") ?: ""

    fun getRemoteName(): String = DaoStore.read<String>(values, "remoteName") ?: ""

    fun getRequestCount(): Int = DaoStore.read<Int>(values, "requestCount") ?: 0

    fun getRequestTimeout(): Int = DaoStore.read<Int>(values, "requestTimeout") ?: 0

    fun getRetryCount(): Int = DaoStore.read<Int>(values, "retryCount") ?: 0

    fun getRoles(): Array<String> = DaoStore.read<Array<String>>(values, "roles") ?: emptyArray()

    fun getRouteInfo(): AppSettings.RouteInfo? = DaoStore.read<AppSettings.RouteInfo>(values, "routeInfo")

    fun getSecret(): String = DaoStore.read<String>(values, "secret") ?: ""

    fun getServiceList(): ArrayList<ServiceOption> = DaoStore.read<ArrayList<ServiceOption>>(values, "serviceList") ?: ArrayList()

    fun getServiceNames(): ArrayList<String> = DaoStore.read<ArrayList<String>>(values, "serviceNames") ?: ArrayList()

    fun getServices(): ArrayList<KeyNameItem> = DaoStore.read<ArrayList<KeyNameItem>>(values, "services") ?: ArrayList()

    fun getSession(): TermsConfig? = DaoStore.read<TermsConfig>(values, "session")

    fun getSettings(): AppSettings? = DaoStore.read<AppSettings>(values, "settings")

    fun getSettingsModel(): NoShowState? = DaoStore.read<NoShowState>(values, "settingsModel")

    fun getSize(): Int = DaoStore.read<Int>(values, "size") ?: 0

    fun getSnapshots(): List<KeyValueItem> = DaoStore.read<List<KeyValueItem>>(values, "snapshots") ?: emptyList()

    fun getSpecialOffers(): Pair<String, String>? = DaoStore.read<Pair<String, String>>(values, "specialOffers")

    fun getStatus(): Int = DaoStore.read<Int>(values, "status") ?: 0

    fun getStatusText(): String = DaoStore.read<String>(values, "statusText") ?: ""

    fun getStreet(): String = DaoStore.read<String>(values, "street") ?: ""

    fun getTags(): Array<String> = DaoStore.read<Array<String>>(values, "tags") ?: emptyArray()

    fun getTimeZone(): String? = DaoStore.read<String>(values, "timeZone")

    fun getTimeout(): Int = DaoStore.read<Int>(values, "timeout") ?: 0

    fun getTimezone(): String? = DaoStore.read<String>(values, "timezone")

    fun getTotal(): Long = DaoStore.read<Long>(values, "total") ?: 0L

    fun getTrip(id: String): Trip? = DaoStore.read<Trip>(values, "trip:${id}")

    fun getTripLabel(value: String?): Int = DaoStore.read<Int>(values, "tripLabel") ?: 0

    fun getTripList(): List<SavedCard> = DaoStore.read<List<SavedCard>>(values, "tripList") ?: emptyList()

    /** The receipt saveReceipt stored for the booking (the Receipt table). */
    fun getTripReceipt(bookId: String?): Receipt? = bookId?.let { ReceiptRepository.INSTANCE.findByBookId(values, it) }

    fun getTripsByBook(tripId: String?): List<Book> = DaoStore.read<List<Book>>(values, "tripsByBook:${tripId}") ?: emptyList()

    fun getTripsForBook(bookId: String?): ArrayList<Message> = DaoStore.read<ArrayList<Message>>(values, "tripsForBook:${bookId}") ?: ArrayList()

    fun getTripsList(): ArrayList<TripListItem> = DaoStore.read<ArrayList<TripListItem>>(values, "tripsList") ?: ArrayList()

    fun getUnreadMessages(): Int = DaoStore.read<Int>(values, "unreadMessages") ?: 0

    /** The signed-in driver's id, from the profile kept at sign-in and auto-login. */
    fun getUserId(): String = UserSchema.getUserKey(values) ?: ""

    /** The driver's vehicle kept at login (its type and plate). */
    fun getVehicleInfo(): VehicleInfo? = DaoStore.read<VehicleInfo>(values, "vehicle")

    /**
     * Returns null until a vehicle model is stored.
     */
    fun getVehicleModel(): VehicleModel? = DaoStore.read<VehicleModel>(values, "vehicleModel")

    fun getVehicleTypes(): List<Currency> = DaoStore.read<List<Currency>>(values, "vehicleTypes") ?: emptyList()

    fun getVersion(): Int = DaoStore.read<Int>(values, "version") ?: 0

    fun getZoneInfo(): ZoneInfo? = DaoStore.read<ZoneInfo>(values, "zoneInfo")

    fun hasAccess(): Boolean = DaoStore.read<Boolean>(values, "access") ?: false

    fun hasBook(id: String?): Boolean = DaoStore.read<Boolean>(values, "book:${id}") ?: false

    fun hasBookWithStatus(tripId: String, status: Int): Boolean = DaoStore.read<Boolean>(values, "bookWithStatus:${tripId}") ?: false

    fun hasCard(bookId: String?): Boolean = DaoStore.read<Boolean>(values, "card:${bookId}") ?: false

    fun hasId(id: String?): Boolean = DaoStore.read<Boolean>(values, "id:${id}") ?: false

    fun hasNext(): Boolean = DaoStore.read<Boolean>(values, "next") ?: false

    fun hasPendingTrip(): Boolean = DaoStore.read<Boolean>(values, "pendingTrip") ?: false

    fun hasPermission(capability: String?): Boolean = DaoStore.read<Boolean>(values, "permission:${capability}") ?: false

    fun hasRole(id: String?): Boolean = DaoStore.read<Boolean>(values, "role:${id}") ?: false

    /**
     * A stored Boolean under "token", independent of the "fcmToken" string.
     */
    fun hasToken(): Boolean = DaoStore.read<Boolean>(values, "token") ?: false

    /** The store has its context from its construction: nothing to keep. */
    fun initContext(context: Context?) {}

    /**
     * Has an empty body, like initContext: calling it opens and prepares nothing.
     */
    fun initDatabase(context: Context?) {}

    fun isAccepted(): Boolean = DaoStore.read<Boolean>(values, "accepted") ?: false

    fun isActive(): Boolean = DaoStore.read<Boolean>(values, "active") ?: false

    fun isAdmin(): Boolean = DaoStore.read<Boolean>(values, "admin") ?: false

    fun isAllowed(): Boolean = DaoStore.read<Boolean>(values, "allowed") ?: false

    fun isAllowedName(value: String?): Boolean = DaoStore.read<Boolean>(values, "allowedName:${value}") ?: false

    fun isAutoAccept(): Boolean = DaoStore.read<Boolean>(values, "autoAccept") ?: false

    fun isAutoRenew(): Boolean = DaoStore.read<Boolean>(values, "autoRenew") ?: false

    fun isAvailable(): Boolean = DaoStore.read<Boolean>(values, "available") ?: false

    fun isBlocked(): Boolean = DaoStore.read<Boolean>(values, "blocked") ?: false

    fun isBookSaved(book: Book): Boolean = DaoStore.read<Boolean>(values, "bookSaved:${book}") ?: false

    fun isCanceled(): Boolean = DaoStore.read<Boolean>(values, "canceled") ?: false

    fun isCharging(): Boolean = DaoStore.read<Boolean>(values, "charging") ?: false

    fun isClosed(): Boolean = DaoStore.read<Boolean>(values, "closed") ?: false

    fun isCompleted(): Boolean = DaoStore.read<Boolean>(values, "completed") ?: false

    fun isConnected(): Boolean = DaoStore.read<Boolean>(values, "connected") ?: false

    fun isDefault(): Boolean = DaoStore.read<Boolean>(values, "default") ?: false

    fun isDeleted(): Boolean = DaoStore.read<Boolean>(values, "deleted") ?: false

    fun isDeviceAllowed(value: String?): Boolean = DaoStore.read<Boolean>(values, "deviceAllowed:${value}") ?: false

    fun isDirectional(): Boolean = DaoStore.read<Boolean>(values, "directional") ?: false

    fun isDirty(): Boolean = DaoStore.read<Boolean>(values, "dirty") ?: false

    fun isDisabled(): Boolean = DaoStore.read<Boolean>(values, "disabled") ?: false

    fun isEligible(): Boolean = DaoStore.read<Boolean>(values, "eligible") ?: false

    fun isEmpty(): Boolean = DaoStore.read<Boolean>(values, "empty") ?: false

    fun isEnabled(): Boolean = DaoStore.read<Boolean>(values, "enabled") ?: false

    /**
     * The flag is part of the key, so "enabledFlag:true" and "enabledFlag:false" are two separate
     * entries.
     */
    fun isEnabledFlag(flag: Boolean): Boolean = DaoStore.read<Boolean>(values, "enabledFlag:${flag}") ?: false

    fun isEnabledForAll(): Boolean = DaoStore.read<Boolean>(values, "enabledForAll") ?: false

    fun isExpired(): Boolean = DaoStore.read<Boolean>(values, "expired") ?: false

    fun isFaceMaskEnabled(): Boolean = DaoStore.read<Boolean>(values, "faceMaskEnabled") ?: false

    fun isFavorite(): Boolean = DaoStore.read<Boolean>(values, "favorite") ?: false

    fun isFinished(): Boolean = DaoStore.read<Boolean>(values, "finished") ?: false

    fun isFull(): Boolean = DaoStore.read<Boolean>(values, "full") ?: false

    fun isGranted(): Boolean = DaoStore.read<Boolean>(values, "granted") ?: false

    fun isHidden(): Boolean = DaoStore.read<Boolean>(values, "hidden") ?: false

    fun isHome(): Boolean = DaoStore.read<Boolean>(values, "home") ?: false

    fun isIdAllowed(id: String?): Boolean = DaoStore.read<Boolean>(values, "idAllowed:${id}") ?: false

    fun isIdValid(id: String?): Boolean = DaoStore.read<Boolean>(values, "idValid:${id}") ?: false

    fun isLoaded(): Boolean = DaoStore.read<Boolean>(values, "loaded") ?: false

    fun isLocalMode(): Boolean = DaoStore.read<Boolean>(values, "localMode") ?: false

    fun isLocked(): Boolean = DaoStore.read<Boolean>(values, "locked") ?: false

    fun isMuted(): Boolean = DaoStore.read<Boolean>(values, "muted") ?: false

    fun isNameAllowed(value: String?): Boolean = DaoStore.read<Boolean>(values, "nameAllowed:${value}") ?: false

    fun isNameValid(id: String?): Boolean = DaoStore.read<Boolean>(values, "nameValid:${id}") ?: false

    fun isNavigationEnabled(): Boolean = DaoStore.read<Boolean>(values, "navigationEnabled") ?: false

    fun isNetworkOnline(): Boolean = DaoStore.read<Boolean>(values, "networkOnline") ?: false

    fun isOffline(): Boolean = DaoStore.read<Boolean>(values, "offline") ?: false

    /**
     * Reads the "online" entry that setWorkMode writes.
     */
    fun isOnline(): Boolean = DaoStore.read<Boolean>(values, "online") ?: false

    fun isOpen(): Boolean = DaoStore.read<Boolean>(values, "open") ?: false

    fun isOpenNow(): Boolean = DaoStore.read<Boolean>(values, "openNow") ?: false

    fun isPaused(): Boolean = DaoStore.read<Boolean>(values, "paused") ?: false

    fun isPremium(): Boolean = DaoStore.read<Boolean>(values, "premium") ?: false

    fun isPublic(): Boolean = DaoStore.read<Boolean>(values, "public") ?: false

    fun isReachable(): Boolean = DaoStore.read<Boolean>(values, "reachable") ?: false

    fun isReady(): Boolean = DaoStore.read<Boolean>(values, "ready") ?: false

    fun isRemote(): Boolean = DaoStore.read<Boolean>(values, "remote") ?: false

    fun isRunning(): Boolean = DaoStore.read<Boolean>(values, "running") ?: false

    fun isSafe(): Boolean = DaoStore.read<Boolean>(values, "safe") ?: false

    fun isSelected(): Boolean = DaoStore.read<Boolean>(values, "selected") ?: false

    fun isSessionActive(): Boolean = DaoStore.read<Boolean>(values, "sessionActive") ?: false

    fun isSharing(): Boolean = DaoStore.read<Boolean>(values, "sharing") ?: false

    fun isSubscribed(): Boolean = DaoStore.read<Boolean>(values, "subscribed") ?: false

    fun isSynced(): Boolean = DaoStore.read<Boolean>(values, "synced") ?: false

    fun isSynchronized(): Boolean = DaoStore.read<Boolean>(values, "synchronized") ?: false

    fun isTaxable(): Boolean = DaoStore.read<Boolean>(values, "taxable") ?: false

    fun isTokenValid(value: String?): Boolean = DaoStore.read<Boolean>(values, "tokenValid:${value}") ?: false

    fun isTracking(): Boolean = DaoStore.read<Boolean>(values, "tracking") ?: false

    fun isTripActive(tripId: String?, value: Int): Boolean = DaoStore.read<Boolean>(values, "tripActive:${tripId}") ?: false

    fun isTripEnabled(): Boolean = DaoStore.read<Boolean>(values, "tripEnabled") ?: false

    fun isUpdated(): Boolean = DaoStore.read<Boolean>(values, "updated") ?: false

    fun isValid(): Boolean = DaoStore.read<Boolean>(values, "valid") ?: false

    fun isVerified(): Boolean = DaoStore.read<Boolean>(values, "verified") ?: false

    fun isVerifiedFlag(): Boolean = DaoStore.read<Boolean>(values, "verifiedFlag") ?: false

    fun isVisible(): Boolean = DaoStore.read<Boolean>(values, "visible") ?: false

    /**
     * Removes "account:${id}", not the plain "account" key that saveAccount and getAccount use.
     */
    fun removeAccount(id: String?) { DaoStore.remove(values, "account:${id}") }

    fun removeTrip(tripId: String) { DaoStore.remove(values, "trip:${tripId}") }

    /**
     * Removes the "all" family through DaoStore; whether other families go with it is decided by
     * DaoStore.
     */
    fun resetAll() { DaoStore.removeFamily(values, "all") }

    fun resetBooks() { DaoStore.removeFamily(values, "books") }

    fun resetDatabase() { DaoStore.removeFamily(values, "database") }

    /**
     * Saves through BookDao, not as a named value.
     */
    fun saveBook(book: Book) { BookDao.saveBook(values, book) }

    fun saveBookNote(bookId: String, note: String) { DaoStore.put(values, "bookNote:${bookId}", note) }

    /**
     * Stores the list together with `value` as one map with the keys "list" and "value".
     */
    fun saveBooks(list: List<Book>?, value: String?) { DaoStore.put(values, "books", mapOf("list" to list, "value" to value)) }

    fun saveConfig(config: Config?) { DaoStore.put(values, "config", config) }

    fun saveDispatchSetting(setting: DispatchSetting?) { DaoStore.put(values, "dispatchSetting", setting) }

    fun saveJobList(list: List<SavedCard>?) { DaoStore.put(values, "jobList", list) }

    fun saveLocalAccount(aboutInfo: AppSettings.AboutInfo?) { DaoStore.put(values, "localAccount", aboutInfo) }

    fun saveMessage(model: MessageItem, bookId: String) { DaoStore.put(values, "message:${bookId}", model) }

    fun saveMessages(messages: List<Message>?) { DaoStore.put(values, "messages", messages) }

    fun saveModel(model: CompanyInfo?) { DaoStore.put(values, "model", model) }

    /**
     * Keeps the number and the country together in one map entry.
     */
    fun savePhoneNumber(phoneNumber: String?, country: String?) { DaoStore.put(values, "phoneNumber", mapOf("phoneNumber" to phoneNumber, "country" to country)) }

    fun saveReceipt(receipt: Receipt) { DaoStore.put(values, "receipt", receipt) }

    fun saveServiceArray(services: ArrayList<ServiceOption>?) { DaoStore.put(values, "serviceArray", services) }

    fun saveServiceList(services: ArrayList<ServiceOption>?) { DaoStore.put(values, "serviceList", services) }

    fun saveSession(positionInfo: PositionInfo?) { DaoStore.put(values, "session", positionInfo) }

    fun saveStatus(status: String) { DaoStore.put(values, "status", status) }

    fun saveTrip(trip: Trip) { DaoStore.put(values, "trip", trip) }

    /** The trip as its page loaded it, with its passengers' bookings, which the trip page runs once it starts. */
    fun saveTripItem(it: Trip?) { it?.let { TripDao.saveTrip(values, it); BookDao.insertBooks(values, it.bookings, it.tripId) } }

    /**
     * Stores the Location object itself together with `value`. setLocation, by contrast, keeps
     * only latitude and longitude.
     */
    fun sendLocation(location: Location?, value: String?) { DaoStore.put(values, "sendLocation", mapOf("location" to location, "value" to value)) }

    fun sendNumber(number: String?) { DaoStore.put(values, "sendNumber", number) }

    fun setAutoSync(enabled: Boolean) { DaoStore.put(values, "autoSync", enabled) }

    fun setBookTime(bookId: String?, time: Long) { DaoStore.put(values, "bookTime:${bookId}", time) }

    /**
     * Also written by updateQueueStatus when a queue is joined or left.
     */
    fun setBusy(busy: Boolean) { DaoStore.put(values, "busy", busy) }

    fun setCount(count: Int) { DaoStore.put(values, "count", count) }

    fun setDelay(delay: Int) { DaoStore.put(values, "delay", delay) }

    fun setEmail(email: String?) { DaoStore.put(values, "email", email) }

    fun setEnabled(enabled: Boolean) { DaoStore.put(values, "enabled", enabled) }

    fun setLimit(limit: Int) { DaoStore.put(values, "limit", limit) }

    /**
     * Writes a latitude/longitude map under "position", the entry that getLocation reads, or null
     * when no location is given. For example, a fix at 1.5, 103.8 is stored as {latitude=1.5,
     * longitude=103.8}.
     */
    fun setLocation(location: Location?) { DaoStore.put(values, "position", location?.let { mapOf("latitude" to it.latitude, "longitude" to it.longitude) }) }

    fun setMaxTrips(value: Int) { DaoStore.put(values, "maxTrips", value) }

    fun setMode(mode: Int) { DaoStore.put(values, "mode", mode) }

    /**
     * Writes the same "password" entry that getPassword reads.
     */
    fun setNewPassword(newPW: String?) { DaoStore.put(values, "password", newPW) }

    fun setNotifications(enabled: Boolean) { DaoStore.put(values, "notifications", enabled) }

    fun setPageSize(size: Int) { DaoStore.put(values, "pageSize", size) }

    fun setRemoteMode(enabled: Boolean) { DaoStore.put(values, "remoteMode", enabled) }

    fun setRvsFlag(flag: Boolean) { DaoStore.put(values, "rvsFlag", flag) }

    /**
     * Stores the flag and both strings together as one map under "status".
     */
    fun setStatus(flag: Boolean, first: String?, second: String?) { DaoStore.put(values, "status", mapOf("flag" to flag, "first" to first, "second" to second)) }

    fun setStatusText(status: String?) { DaoStore.put(values, "statusText", status) }

    /**
     * The key is "userName", with a capital N.
     */
    fun setUsername(username: String?) { DaoStore.put(values, "userName", username) }

    fun setVerifyStatus(status: Boolean, uri: String?, code: String?) { DaoStore.put(values, "verifyStatus", mapOf("status" to status, "uri" to uri, "code" to code)) }

    fun setVisible(visible: Boolean) { DaoStore.put(values, "visible", visible) }

    /**
     * The true or false written here is what isOnline returns.
     */
    fun setWorkMode(isOnline: Boolean) { DaoStore.put(values, "online", isOnline) }

    /**
     * Only sets the flag to true; no member of this interface clears it.
     */
    fun stopService() { DaoStore.put(values, "stopService", true) }

    /**
     * Delivery details go through BookDao, not into a named value.
     */
    fun updateBook(bookId: String?, deliveryInfo: DeliveryInfo?) { BookDao.updateDeliveryInfo(values, bookId, deliveryInfo) }

    fun updateBookDetails(bookId: String?, address: Address?) { DaoStore.put(values, "bookDetails:${bookId}", address) }

    fun updateBookFlag(bookId: String?, flag: Boolean) { DaoStore.put(values, "bookFlag:${bookId}", flag) }

    fun updateBookFlags(bookId: String?, flag: Boolean, value: Int?, secondFlag: Boolean) { DaoStore.put(values, "bookFlags:${bookId}", mapOf("flag" to flag, "value" to value, "secondFlag" to secondFlag)) }

    fun updateBookIndex(bookId: String?, index: Int) { DaoStore.put(values, "bookIndex:${bookId}", index) }

    /**
     * Photo lists go through BookDao together with the flag.
     */
    fun updateBookItems(bookId: String?, flag: Boolean, list: List<String>?) { BookDao.updatePhotos(values, bookId, flag, list) }

    fun updateBookState(bookId: String, reason: Int?, status: Int) { DaoStore.put(values, "bookState:${bookId}", mapOf("reason" to reason, "status" to status)) }

    /**
     * Updates the booking row through BookDao. The three-argument overload below writes a named
     * "bookStatus" entry instead.
     */
    fun updateBookStatus(bookId: String, status: Int) { BookDao.updateBookStatus(values, bookId, status) }

    /**
     * Takes an extra argument, so it never clashes with the two-argument overload, and it writes
     * the value and status together as a map.
     */
    fun updateBookStatus(bookId: String?, value: Int?, status: Int) { DaoStore.put(values, "bookStatus:${bookId}", mapOf("value" to value, "status" to status)) }

    /**
     * The `value` string forms the key, so each value keeps its own last location. A null location
     * stores null.
     */
    fun updateLocation(location: Location?, value: String?) { DaoStore.put(values, "lastLocation:${value}", location?.let { mapOf("latitude" to it.latitude, "longitude" to it.longitude) }) }

    /**
     * Shares the "message:${bookId}" key with saveMessage, so the later call wins; cancelMessage
     * removes that entry.
     */
    fun updateMessage(model: Message?, bookId: String?) { DaoStore.put(values, "message:${bookId}", model) }

    fun updateMessages(messagesId: String?, value: Int) { DaoStore.put(values, "messages:${messagesId}", value) }

    fun updateMessagesStatus(messagesId: String?, value: Int) { DaoStore.put(values, "messagesStatus:${messagesId}", value) }

    fun updateNote(bookId: String?, note: String?) { DaoStore.put(values, "note:${bookId}", note) }

    /**
     * Does nothing for a null id. Otherwise it behaves like the two-argument updateBookStatus.
     */
    fun updateStatus(bookId: String?, status: Int) { bookId?.let { BookDao.updateBookStatus(values, it, status) } }

    /**
     * A null trip id writes "tripIndex:null".
     */
    fun updateTripIndex(tripId: String?, index: Int) { DaoStore.put(values, "tripIndex:${tripId}", index) }
}
