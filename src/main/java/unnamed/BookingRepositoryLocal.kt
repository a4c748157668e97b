/*
 * Reads and writes the driver app's local state on BookingRepository, mostly one key of the values
 * store per member. Getters with non-null types turn a missing value into 0, 0.0, 0L, false, "" or
 * an empty list, so an unset value and a stored zero look the same. Nullable getters keep absence
 * visible. Keys ending in ":${arg}" hold one value per booking, trip, currency, vehicle type or
 * key, and a null argument becomes the text "null" inside the key. Some members go to BookDao,
 * TripDao, SettingsDao or localSource instead. A setter and its getter pair up only through the
 * same key string, so changing one side's key breaks the pair.
 */
package unnamed

/**
 * Local values the view models read from the repository under their own names. Each is one of the
 * store's named values (DaoStore): what a set/save call under the same name wrote, or nothing yet.
 */

fun BookingRepository.clearBookState(bookId: Any?) = DaoStore.removeFamily(values, "bookState:${bookId}")

/**
 * Removes the "trip:<tripId>" family. A null id targets "trip:null", because string templates
 * print null as that text.
 */
fun BookingRepository.clearTrip(tripId: Any?) = DaoStore.removeFamily(values, "trip:${tripId}")

/**
 * Null until a value is stored; unlike eventsUrl, there is no server fallback.
 */
val BookingRepository.documentUrlPrefix: String?
    get() = DaoStore.read<String>(values, "documentUrlPrefix")

/** The fleet's web pages (events, feeds); before one is stored, those of the app server. */
val BookingRepository.eventsUrl: String
    get() = DaoStore.read<String>(values, "eventsUrl") ?: SettingsDao.getServerUrl(values)?.let { "$it/" } ?: ""

/**
 * The result is nullable, so "no limit stored" stays distinct from a stored 0.0.
 */
fun BookingRepository.getAcceptDistanceLimit(): Double? = DaoStore.read<Double>(values, "acceptDistanceLimit")

/**
 * An empty string when nothing is stored, so callers cannot tell an unset value from a stored
 * empty one.
 */
fun BookingRepository.getAccountInfo(): String = DaoStore.read<String>(values, "accountInfo") ?: ""

/**
 * Comes from BookDao rather than the named-value store; a null result becomes an empty list.
 */
fun BookingRepository.getActiveBooks(): List<Book> = BookDao.getAllBooks(values) ?: emptyList()

/**
 * Reads the "activeTrip" key. getCarInfo returns the same type but reads it through
 * localSource.getVehicle, so the two can differ.
 */
fun BookingRepository.getActiveTrip(): ActiveTrip? = DaoStore.read<ActiveTrip>(values, "activeTrip")

/**
 * When nothing is stored, the fallback is a fresh list, so adding to it stores nothing; write
 * changes back with setAdditionalServices.
 */
fun BookingRepository.getAdditionalServices(): ArrayList<ServiceOption> = DaoStore.read<ArrayList<ServiceOption>>(values, "additionalServices") ?: ArrayList()

fun BookingRepository.getAddressParts(): Int = DaoStore.read<Int>(values, "addressParts") ?: 0

fun BookingRepository.getAppSetting(): AppSetting? = DaoStore.read<AppSetting>(values, "appSetting")

fun BookingRepository.getAvatarBaseUrl(): String? = DaoStore.read<String>(values, "avatarBaseUrl")

fun BookingRepository.getBankingSetting(): BankingSetting? = DaoStore.read<BankingSetting>(values, "bankingSetting")

/**
 * Keyed per booking, for example "bookDistance:B7". A missing distance reads as 0.0, the same as a
 * measured zero.
 */
fun BookingRepository.getBookDistance(bookId: Any?): Double = DaoStore.read<Double>(values, "bookDistance:${bookId}") ?: 0.0

fun BookingRepository.getBookOffRecord(): BookOffRecord? = DaoStore.read<BookOffRecord>(values, "bookOffRecord")

/**
 * One value per currency, for example "bookPreferences:USD"; a null currency reads
 * "bookPreferences:null".
 */
fun BookingRepository.getBookPreferences(currencyISO: Any?): BookPreferences? = DaoStore.read<BookPreferences>(values, "bookPreferences:${currencyISO}")

fun BookingRepository.getBookingCount(): Int = DaoStore.read<Int>(values, "bookingCount") ?: 0

fun BookingRepository.getBookingLimit(): Int = DaoStore.read<Int>(values, "bookingLimit") ?: 0

/**
 * id.toString() turns a null id into the text "null" before the BookDao trip lookup; a null result
 * becomes an empty list.
 */
fun BookingRepository.getBooksById(id: Any?): List<Book> = BookDao.getByTrip(values, id.toString()) ?: emptyList()

/**
 * The same localSource.getVehicle value from which getVehicleId takes its vehicleId.
 */
fun BookingRepository.getCarInfo(): ActiveTrip? = localSource.getVehicle()

fun BookingRepository.getCardEmail(): String? = DaoStore.read<String>(values, "cardEmail")

/**
 * Cash, credit (363) and hold (405) wallets are three separate keys, each null until stored.
 */
fun BookingRepository.getCashWallets(): List<CreditWallet>? = DaoStore.read<List<CreditWallet>>(values, "cashWallets")

fun BookingRepository.getCompanyName(): String = DaoStore.read<String>(values, "companyName") ?: ""

fun BookingRepository.getCouponCompanies(): String? = DaoStore.read<String>(values, "couponCompanies")

fun BookingRepository.getCreditWallets(): List<CreditWallet>? = DaoStore.read<List<CreditWallet>>(values, "creditWallets")

fun BookingRepository.getCurrentBookId(): String? = DaoStore.read<String>(values, "currentBookId")

fun BookingRepository.getCurrentCurrency(): Currency? = localSource.getCurrency()

/**
 * The current trip comes from TripDao, not from a key of the store.
 */
fun BookingRepository.getCurrentTrip(): Trip? = TripDao.getCurrent(values)

fun BookingRepository.getDefaultView(): String = DaoStore.read<String>(values, "defaultView") ?: ""

fun BookingRepository.getDriverCurrency(): String? = DaoStore.read<String>(values, "driverCurrency")

/**
 * Both this and getDriverId (377) are null when getDriverProfile returns null.
 */
fun BookingRepository.getDriverEmail(): String? = getDriverProfile()?.email

fun BookingRepository.getDriverId(): String? = getDriverProfile()?.userId

fun BookingRepository.getDriverName(): String = DaoStore.read<String>(values, "driverName") ?: ""

fun BookingRepository.getDriverPhone(): String? = DaoStore.read<String>(values, "driverPhone")

fun BookingRepository.getDriverRating(): DriverStatistic? = localSource.getDriverStatistic()

fun BookingRepository.getDriverToken(): String? = DaoStore.read<String>(values, "driverToken")

fun BookingRepository.getDriverVehicle(): String? = DaoStore.read<String>(values, "driverVehicle")

fun BookingRepository.getDropPin(): Int = DaoStore.read<Int>(values, "dropPin") ?: 0

fun BookingRepository.getFareText(): String = DaoStore.read<String>(values, "fareText") ?: ""

/**
 * The fleet id is whatever getRegion returns; no fleet key is read here.
 */
fun BookingRepository.getFleetId(): String = getRegion()

fun BookingRepository.getFleetName(): String? = DaoStore.read<String>(values, "fleetName")

fun BookingRepository.getFounderUrl(): String? = DaoStore.read<String>(values, "founderUrl")

/**
 * The single config and the list (401) are separate keys, so storing one does not fill the other.
 */
fun BookingRepository.getGatewayConfig(): GatewayConfig? = DaoStore.read<GatewayConfig>(values, "gatewayConfig")

fun BookingRepository.getGatewayConfigs(): List<GatewayConfig>? = DaoStore.read<List<GatewayConfig>>(values, "gatewayConfigs")

fun BookingRepository.getGeneralSetting(): AppSettings.General? = localSource.getGeneralSetting()

fun BookingRepository.getHoldWallets(): List<CreditWallet>? = DaoStore.read<List<CreditWallet>>(values, "holdWallets")

fun BookingRepository.getIntercityDayCount(): Int = DaoStore.read<Int>(values, "intercityDayCount") ?: 0

fun BookingRepository.getLicenseInfo(): RankInfo? = DaoStore.read<RankInfo>(values, "licenseInfo")

/**
 * The same object as getDriverProfile, under the name the view models use.
 */
fun BookingRepository.getLoginInfo(): UserProfile? = getDriverProfile()

fun BookingRepository.getLoginType(): Int = loginType()

/**
 * The global flag. isNightMode(vehicleType) at 599 reads a separate per-vehicle-type key.
 */
fun BookingRepository.getNightMode(): Boolean = DaoStore.read<Boolean>(values, "nightMode") ?: false

fun BookingRepository.getNotifyType(): Any? = DaoStore.read<Any>(values, "notifyType")

fun BookingRepository.getOfferBadgeCount(): Int = DaoStore.read<Int>(values, "offerBadgeCount") ?: 0

fun BookingRepository.getOpenOffers(): List<VehicleInfo> = DaoStore.read<List<VehicleInfo>>(values, "openOffers") ?: emptyList()

fun BookingRepository.getPaymentGateways(): List<GatewaySetting>? = DaoStore.read<List<GatewaySetting>>(values, "paymentGateways")

/**
 * One limit per currency. 0.0 when none is stored, so check isPaymentLimitEnabled before treating
 * 0.0 as a real limit.
 */
fun BookingRepository.getPaymentLimit(currencyISO: Any?): Double = DaoStore.read<Double>(values, "paymentLimit:${currencyISO}") ?: 0.0

fun BookingRepository.getPaymentLogoUrl(): String? = DaoStore.read<String>(values, "paymentLogoUrl")

fun BookingRepository.getPaymentSaved(): String? = DaoStore.read<String>(values, "paymentSaved")


/**
 * Read through SettingsDao rather than a named key; getDriverPhone (381) is a separate value.
 */
fun BookingRepository.getPhoneNumber(): String? = SettingsDao.getNumber(values)

/**
 * Nullable, unlike the other preferred values, so an unset interval stays distinguishable from 0.
 */
fun BookingRepository.getPreferredInterval(): Int? = DaoStore.read<Int>(values, "preferredInterval")

fun BookingRepository.getPreferredMinSeats(): Int = DaoStore.read<Int>(values, "preferredMinSeats") ?: 0

fun BookingRepository.getPreferredTimeFrom(): String? = DaoStore.read<String>(values, "preferredTimeFrom")

fun BookingRepository.getPreferredTimeTo(): String? = DaoStore.read<String>(values, "preferredTimeTo")

/** The driver's working status as the last book in / book off stored it (setStatus): 1 booked in, 2 booked off. */
fun BookingRepository.getQueueCount(): Int = DaoStore.read<Int>(values, "status") ?: 0

fun BookingRepository.getQueueId(): String? = DaoStore.read<String>(values, "queueId")

fun BookingRepository.getQueueIndex(): Int = DaoStore.read<Int>(values, "queueIndex") ?: 0

fun BookingRepository.getQueueRange(): Int = DaoStore.read<Int>(values, "queueRange") ?: 0

fun BookingRepository.getRadius(): Int = DaoStore.read<Int>(values, "radius") ?: 0

/**
 * Reads "queueInfo", the key setQueueInfo writes; the getter's name does not match the key.
 */
fun BookingRepository.getRangeInfo(): QueueItem2? = DaoStore.read<QueueItem2>(values, "queueInfo")

fun BookingRepository.getRangeLimit(): Int = DaoStore.read<Int>(values, "rangeLimit") ?: 0

fun BookingRepository.getRemainingVersion(): Int = DaoStore.read<Int>(values, "remainingVersion") ?: 0

fun BookingRepository.getRoleCode(): Int = DaoStore.read<Int>(values, "roleCode") ?: 0

fun BookingRepository.getRouteAllowance(): Int = DaoStore.read<Int>(values, "routeAllowance") ?: 0

fun BookingRepository.getRouteCount(): Int = DaoStore.read<Int>(values, "routeCount") ?: 0

/**
 * One setting per key, for example "serviceSetting:delivery"; null until that key is stored.
 */
fun BookingRepository.getServiceSetting(key: Any?): AppSettings.ServiceSetting? = DaoStore.read<AppSettings.ServiceSetting>(values, "serviceSetting:${key}")

/**
 * A single service type per type key; getTypeCars (491) reads the whole list from its own key.
 */
fun BookingRepository.getServiceType(type: Any?): ServiceType? = DaoStore.read<ServiceType>(values, "serviceType:${type}")

fun BookingRepository.getShiftInfo(): ShiftInfo? = DaoStore.read<ShiftInfo>(values, "shiftInfo")

/**
 * Milliseconds since the epoch, as setStartTime and startNoShowCountdown write them; 0L means no
 * start was recorded for this booking.
 */
fun BookingRepository.getStartTime(bookId: Any?): Long = DaoStore.read<Long>(values, "startTime:${bookId}") ?: 0L

fun BookingRepository.getStatusBannerText(): String = DaoStore.read<String>(values, "statusBannerText") ?: ""

fun BookingRepository.getStopTime(): Int = DaoStore.read<Int>(values, "stopTime") ?: 0

fun BookingRepository.getStripeKeys(): PaymentInfo.StripeKeys? = DaoStore.read<PaymentInfo.StripeKeys>(values, "stripeKeys")

fun BookingRepository.getSupportPhone(): String? = DaoStore.read<String>(values, "supportPhone")

fun BookingRepository.getSupportTitle(): String? = DaoStore.read<String>(values, "supportTitle")

fun BookingRepository.getTimeZoneText(): String = DaoStore.read<String>(values, "timeZoneText") ?: ""

fun BookingRepository.getTransferConfig(): TransferConfig? = DaoStore.read<TransferConfig>(values, "transferConfig")

fun BookingRepository.getTravelMode(): String? = DaoStore.read<String>(values, "travelMode")

fun BookingRepository.getTripBadgeCount(): Int = DaoStore.read<Int>(values, "tripBadgeCount") ?: 0

fun BookingRepository.getTypeCars(): List<ServiceType> = DaoStore.read<List<ServiceType>>(values, "typeCars") ?: emptyList()

fun BookingRepository.getUserIdText(): String = DaoStore.read<String>(values, "userIdText") ?: ""

/** The driver's current vehicle (the login answer's, or the one last picked). */
fun BookingRepository.getVehicleId(): String? = localSource.getVehicle()?.vehicleId

/**
 * The stored vehicle list, separate from the current vehicle that getVehicleId takes from
 * localSource.
 */
fun BookingRepository.getVehicles(): List<VehicleInfo> = DaoStore.read<List<VehicleInfo>>(values, "vehicles") ?: emptyList()

fun BookingRepository.getVerifySetting(): AppSettings.MaskFaceSetting? = localSource.getRulesForVerify()

fun BookingRepository.getZoneId(): String? = DaoStore.read<String>(values, "zoneId")

/**
 * Reads "zonesList", a different key from the "zones" that setZones writes and marketplaceZones
 * reads.
 */
fun BookingRepository.getZonesList(): ArrayList<String> = DaoStore.read<ArrayList<String>>(values, "zonesList") ?: ArrayList()

fun BookingRepository.hasActiveJob(): Boolean = DaoStore.read<Boolean>(values, "activeJob") ?: false

/**
 * True only when BookDao finds a book for the id; a null id is passed on as null.
 */
fun BookingRepository.hasBookData(bookId: Any?): Boolean = BookDao.getBook(values, bookId?.toString()) != null

fun BookingRepository.hasPendingUpload(): Boolean = DaoStore.read<Boolean>(values, "pendingUpload") ?: false

fun BookingRepository.hasRating(): Boolean = DaoStore.read<Boolean>(values, "rating") ?: false

/**
 * One flag per booking; false both when set false and when never set.
 */
fun BookingRepository.hasReceipt(bookId: Any?): Boolean = DaoStore.read<Boolean>(values, "receipt:${bookId}") ?: false

/**
 * Read through SettingsDao; null until a URL is stored there.
 */
val BookingRepository.imageServerUrl: String?
    get() = SettingsDao.getImagesUrl(values)

/**
 * is24Format and is24HourFormat (521) read different keys, so each must be written on its own.
 */
fun BookingRepository.is24Format(): Boolean = DaoStore.read<Boolean>(values, "is24Format") ?: false

fun BookingRepository.is24HourFormat(): Boolean = DaoStore.read<Boolean>(values, "is24HourFormat") ?: false

fun BookingRepository.isAcceptable(): Boolean = DaoStore.read<Boolean>(values, "acceptable") ?: false

fun BookingRepository.isAirportEnabled(): Boolean = DaoStore.read<Boolean>(values, "airportEnabled") ?: false

fun BookingRepository.isAutoAssignAllow(): Boolean = DaoStore.read<Boolean>(values, "autoAssignAllow") ?: false

fun BookingRepository.isAutoCancelEnabled(): Boolean = DaoStore.read<Boolean>(values, "autoCancelEnabled") ?: false

fun BookingRepository.isBalanceCheckEnabled(): Boolean = DaoStore.read<Boolean>(values, "balanceCheckEnabled") ?: false

fun BookingRepository.isBalanceEnabled(): Boolean = DaoStore.read<Boolean>(values, "balanceEnabled") ?: false

fun BookingRepository.isBalanceMasked(): Boolean = DaoStore.read<Boolean>(values, "balanceMasked") ?: false

fun BookingRepository.isBannerEnabled(): Boolean = DaoStore.read<Boolean>(values, "bannerEnabled") ?: false

fun BookingRepository.isBannerReady(): Boolean = DaoStore.read<Boolean>(values, "bannerReady") ?: false

fun BookingRepository.isBooking(): Boolean = DaoStore.read<Boolean>(values, "booking") ?: false

/**
 * One flag per vehicle type, as also for isNightMode, isProfileOk, isServiceAvailable,
 * isVehicleActive, isVehicleReservationEnabled and isVerified.
 */
fun BookingRepository.isBoundedOrExpanded(vehicleType: String?): Boolean = DaoStore.read<Boolean>(values, "boundedOrExpanded:${vehicleType}") ?: false

fun BookingRepository.isBusy(): Boolean = DaoStore.read<Boolean>(values, "busy") ?: false

fun BookingRepository.isBusyLocked(): Boolean = DaoStore.read<Boolean>(values, "busyLocked") ?: false

fun BookingRepository.isCancelWOD(): Boolean = DaoStore.read<Boolean>(values, "cancelWOD") ?: false

/**
 * Its own Boolean key. isHailingEnabled (576) reads carHailing from the stored fleetInfo instead,
 * so the two can disagree.
 */
fun BookingRepository.isCarHailingEnabled(): Boolean = DaoStore.read<Boolean>(values, "carHailingEnabled") ?: false

fun BookingRepository.isCashEnabled(): Boolean = DaoStore.read<Boolean>(values, "cashEnabled") ?: false

fun BookingRepository.isCreditCardEnable(): Boolean = DaoStore.read<Boolean>(values, "creditCardEnable") ?: false

fun BookingRepository.isDefaultCash(): Boolean = DaoStore.read<Boolean>(values, "defaultCash") ?: false

fun BookingRepository.isDocumentRequired(): Boolean = DaoStore.read<Boolean>(values, "documentRequired") ?: false

fun BookingRepository.isDriverVerified(): Boolean = DaoStore.read<Boolean>(values, "driverVerified") ?: false

fun BookingRepository.isDutyOn(): Boolean = DaoStore.read<Boolean>(values, "dutyOn") ?: false

fun BookingRepository.isEditTimes(): Boolean = DaoStore.read<Boolean>(values, "editTimes") ?: false

fun BookingRepository.isEscrowEnabled(): Boolean = DaoStore.read<Boolean>(values, "escrowEnabled") ?: false

/** The fleet asks for a face-mask check and the last one is older than its time range. */
fun BookingRepository.isFaceMaskRequired(): Boolean = !isEnabledFlag(false)

fun BookingRepository.isFleetEnabled(): Boolean = DaoStore.read<Boolean>(values, "fleetEnabled") ?: false

fun BookingRepository.isGpsOn(): Boolean = DaoStore.read<Boolean>(values, "gpsOn") ?: false

/**
 * Reads one field of the LoginResult stored under "fleetInfo", as do the heat-map, intercity and
 * marketplace checks; every one of them is false when no fleetInfo is stored.
 */
fun BookingRepository.isHailingEnabled(): Boolean = DaoStore.read<LoginResult>(values, "fleetInfo")?.carHailing ?: false

fun BookingRepository.isHeatMapEnabled(): Boolean = DaoStore.read<LoginResult>(values, "fleetInfo")?.heatMap ?: false

fun BookingRepository.isHeatMapHintPending(): Boolean = DaoStore.read<Boolean>(values, "heatMapHintPending") ?: false

fun BookingRepository.isHidePayment(): Boolean = DaoStore.read<Boolean>(values, "hidePayment") ?: false

fun BookingRepository.isIntercityEnabled(): Boolean = DaoStore.read<LoginResult>(values, "fleetInfo")?.intercity ?: false

fun BookingRepository.isIntercitySeatsShown(): Boolean = DaoStore.read<Boolean>(values, "intercitySeatsShown") ?: false

val BookingRepository.isLicensePlateEnabled: Boolean
    get() = DaoStore.read<Boolean>(values, "licensePlateEnabled") ?: false

fun BookingRepository.isLocation(): Boolean = DaoStore.read<Boolean>(values, "location") ?: false

fun BookingRepository.isMapEnabled(): Boolean = DaoStore.read<Boolean>(values, "mapEnabled") ?: false

fun BookingRepository.isMarketplaceEnabled(): Boolean = DaoStore.read<LoginResult>(values, "fleetInfo")?.marketplace ?: false

fun BookingRepository.isMeterEnabled(): Boolean = DaoStore.read<Boolean>(values, "meterEnabled") ?: false

/**
 * Per vehicle type, separate from the global getNightMode key.
 */
fun BookingRepository.isNightMode(vehicleType: String?): Boolean = DaoStore.read<Boolean>(values, "nightMode:${vehicleType}") ?: false

fun BookingRepository.isNotification(): Boolean = DaoStore.read<Boolean>(values, "notification") ?: false

/** In a queue (the home screen's queue panel): what setQueue / updateQueueStatus and setBusy wrote. */
fun BookingRepository.isOnTrip(): Boolean = isBusy()

fun BookingRepository.isOnlineService(): Boolean = DaoStore.read<Boolean>(values, "onlineService") ?: false

val BookingRepository.isOptionEnabled: Boolean
    get() = DaoStore.read<Boolean>(values, "optionEnabled") ?: false

fun BookingRepository.isPasswordChangeRequired(): Boolean = DaoStore.read<Boolean>(values, "passwordChangeRequired") ?: false

fun BookingRepository.isPaymentEnabled(): Boolean = DaoStore.read<Boolean>(values, "paymentEnabled") ?: false

fun BookingRepository.isPaymentLimitEnabled(): Boolean = DaoStore.read<Boolean>(values, "paymentLimitEnabled") ?: false

fun BookingRepository.isProfileOk(vehicleType: String?): Boolean = DaoStore.read<Boolean>(values, "profileOk:${vehicleType}") ?: false

fun BookingRepository.isPromoHidden(): Boolean = DaoStore.read<Boolean>(values, "promoHidden") ?: false

fun BookingRepository.isQueueEnabled(): Boolean = DaoStore.read<Boolean>(values, "queueEnabled") ?: false

fun BookingRepository.isQueueJoined(): Boolean = DaoStore.read<Boolean>(values, "queueJoined") ?: false

fun BookingRepository.isRegisterTrip(): Boolean = DaoStore.read<Boolean>(values, "registerTrip") ?: false

fun BookingRepository.isRegisteredMain(): Boolean = DaoStore.read<Boolean>(values, "registeredMain") ?: false

fun BookingRepository.isReservationEnabled(): Boolean = DaoStore.read<Boolean>(values, "reservationEnabled") ?: false

fun BookingRepository.isRouteEnabled(): Boolean = DaoStore.read<Boolean>(values, "routeEnabled") ?: false

fun BookingRepository.isRouteExist(): Boolean = DaoStore.read<Boolean>(values, "routeExist") ?: false

fun BookingRepository.isRouteReady(): Boolean = DaoStore.read<Boolean>(values, "routeReady") ?: false

fun BookingRepository.isSafeMode(): Boolean = DaoStore.read<Boolean>(values, "safeMode") ?: false

fun BookingRepository.isServiceAvailable(vehicleType: String?): Boolean = DaoStore.read<Boolean>(values, "serviceAvailable:${vehicleType}") ?: false

fun BookingRepository.isShareLocation(): Boolean = DaoStore.read<Boolean>(values, "shareLocation") ?: false

fun BookingRepository.isShareTrip(): Boolean = DaoStore.read<Boolean>(values, "shareTrip") ?: false

fun BookingRepository.isShowTotalWithoutPromo(): Boolean = DaoStore.read<Boolean>(values, "showTotalWithoutPromo") ?: false

fun BookingRepository.isSoundOn(): Boolean = DaoStore.read<Boolean>(values, "soundOn") ?: false

fun BookingRepository.isStatusLock(): Boolean = DaoStore.read<Boolean>(values, "statusLock") ?: false

/**
 * One flag per key, for example "supported:voip"; a null key reads "supported:null".
 */
fun BookingRepository.isSupported(key: Any?): Boolean = DaoStore.read<Boolean>(values, "supported:${key}") ?: false

fun BookingRepository.isSyncing(): Boolean = DaoStore.read<Boolean>(values, "syncing") ?: false

fun BookingRepository.isTooltipEnabled(): Boolean = DaoStore.read<Boolean>(values, "tooltipEnabled") ?: false

fun BookingRepository.isTransactionDetailShown(): Boolean = DaoStore.read<Boolean>(values, "transactionDetailShown") ?: false

fun BookingRepository.isUserSlider(): Boolean = DaoStore.read<Boolean>(values, "userSlider") ?: false

fun BookingRepository.isVehicleActive(vehicleType: String?): Boolean = DaoStore.read<Boolean>(values, "vehicleActive:${vehicleType}") ?: false

fun BookingRepository.isVehicleReservationEnabled(vehicleType: String?): Boolean = DaoStore.read<Boolean>(values, "vehicleReservationEnabled:${vehicleType}") ?: false

fun BookingRepository.isVoipAvailable(): Boolean = DaoStore.read<Boolean>(values, "voipAvailable") ?: false

fun BookingRepository.isVoipEnabled(): Boolean = DaoStore.read<Boolean>(values, "voipEnabled") ?: false

fun BookingRepository.isVoipMode(): Boolean = DaoStore.read<Boolean>(values, "voipMode") ?: false

fun BookingRepository.isWalletEnabled(): Boolean = DaoStore.read<Boolean>(values, "walletEnabled") ?: false

fun BookingRepository.isZoneIdRequired(): Boolean = DaoStore.read<Boolean>(values, "zoneIdRequired") ?: false

/**
 * Reads and writes the same key, so a value set here is read back at once; false when never set.
 */
var BookingRepository.marketplaceNotify: Boolean
    get() = DaoStore.read<Boolean>(values, "marketplaceNotify") ?: false
    set(value) = DaoStore.put(values, "marketplaceNotify", value)

/**
 * Reads the "zones" key that setZones writes; null when nothing is stored.
 */
val BookingRepository.marketplaceZones: Collection<Any>?
    get() = DaoStore.read<Collection<Any>>(values, "zones")

val BookingRepository.referralInfo: ReferralInfo?
    get() = DaoStore.read<ReferralInfo>(values, "referralInfo")

val BookingRepository.referralLinkHost: String?
    get() = DaoStore.read<String>(values, "referralLinkHost")

/**
 * Removes the "book:<bookId>" family from the store; a null id targets "book:null".
 */
fun BookingRepository.removeBook(bookId: Any?) = DaoStore.removeFamily(values, "book:${bookId}")

fun BookingRepository.resetLogin(context: Any?) = DaoStore.removeFamily(values, "login")

/**
 * Removes the per-booking "tracking:<bookId>" family.
 */
fun BookingRepository.resetTracking(bookId: Any?) = DaoStore.removeFamily(values, "tracking:${bookId}")

/**
 * Get and set share the "ringtone" key; 0 when never set.
 */
var BookingRepository.ringtone: Int
    get() = DaoStore.read<Int>(values, "ringtone") ?: 0
    set(value) = DaoStore.put(values, "ringtone", value)

/**
 * Pairs with getBookOffRecord through the "bookOffRecord" key.
 */
fun BookingRepository.saveBookOffRecord(record: Any?) = DaoStore.put(values, "bookOffRecord", record)

/**
 * Pairs with getCardEmail through "cardEmail"; a null stores null.
 */
fun BookingRepository.saveCardEmail(email: Any?) = DaoStore.put(values, "cardEmail", email)

fun BookingRepository.saveDefaultCard(arg0: Any?) = DaoStore.put(values, "defaultCard", arg0)

/** The fix of the booking's last step, kept as its coordinates (a Location itself does not store). */
fun BookingRepository.saveLastLocation(location: android.location.Location?, bookId: Any?) =
    DaoStore.put(values, "lastLocation:${bookId}", location?.let { mapOf("latitude" to it.latitude, "longitude" to it.longitude) })

/**
 * Writes the single "state" key, which none of the getters here reads.
 */
fun BookingRepository.saveState(state: Any?) = DaoStore.put(values, "state", state)

/**
 * Pairs with getAdditionalServices; accepts any value, while the getter asks for an ArrayList of
 * ServiceOption.
 */
fun BookingRepository.setAdditionalServices(addls: Any?) = DaoStore.put(values, "additionalServices", addls)

/**
 * Pairs with getAppSetting through "appSetting".
 */
fun BookingRepository.setAppSetting(setting: Any?) = DaoStore.put(values, "appSetting", setting)

fun BookingRepository.setAutoAccept(enabled: Any?) = DaoStore.put(values, "autoAccept", enabled)

/**
 * Pairs with isBalanceMasked through "balanceMasked".
 */
fun BookingRepository.setBalanceMasked(value: Any?) = DaoStore.put(values, "balanceMasked", value)

/**
 * The status change goes to BookDao, the same place getActiveBooks and hasBookData read from.
 */
fun BookingRepository.setBookStatus(bookId: String, status: Int) = BookDao.updateBookStatus(values, bookId, status)

/**
 * Pairs with isHeatMapHintPending through "heatMapHintPending".
 */
fun BookingRepository.setHeatMapHintPending(pending: Boolean) = DaoStore.put(values, "heatMapHintPending", pending)

fun BookingRepository.setGpsOverride(enabled: Any?) = DaoStore.put(values, "gpsOverride", enabled)

/**
 * Passes its three arguments, in order, to updateQueueStatus.
 */
fun BookingRepository.setQueue(value0: Boolean, queueId: String?, position: Any?) = updateQueueStatus(value0, queueId, position)

fun BookingRepository.setQueueCount(value0: Any?) = DaoStore.put(values, "queueCount", value0)

/**
 * Written under "queueInfo", which getRangeInfo reads back.
 */
fun BookingRepository.setQueueInfo(queueInfo: Any?) = DaoStore.put(values, "queueInfo", queueInfo)

/**
 * Builds a new CompanyInfo with only code and edited set, and hands it to
 * localSource.updateCompanyInfo; its other fields keep CompanyInfo's defaults.
 */
fun BookingRepository.setReferralCode(code: String?, edited: Boolean) = localSource.updateCompanyInfo(CompanyInfo().also { it.code = code; it.edited = edited })

/**
 * Pairs with getRouteCount through "routeCount".
 */
fun BookingRepository.setRouteCount(count: Any?) = DaoStore.put(values, "routeCount", count)

fun BookingRepository.setServices(services: Any?) = DaoStore.put(values, "services", services)

fun BookingRepository.setShiftStatus(value0: Any?) = DaoStore.put(values, "shiftStatus", value0)

/**
 * Keyed per booking; getStartTime reads it back as a Long.
 */
fun BookingRepository.setStartTime(bookId: Any?, time: Any?) = DaoStore.put(values, "startTime:${bookId}", time)

/**
 * Written under "zones", the key marketplaceZones reads, not the "zonesList" key of getZonesList.
 */
fun BookingRepository.setZones(zones: Any?) = DaoStore.put(values, "zones", zones)

/**
 * Get and set share "shiftMinutes"; 0 when never set.
 */
var BookingRepository.shiftMinutes: Int
    get() = DaoStore.read<Int>(values, "shiftMinutes") ?: 0
    set(value) = DaoStore.put(values, "shiftMinutes", value)

fun BookingRepository.shouldAskBackgroundSetting(): Boolean = DaoStore.read<Boolean>(values, "askBackgroundSetting") ?: false

fun BookingRepository.shouldAskPermissionSetting(): Boolean = DaoStore.read<Boolean>(values, "askPermissionSetting") ?: false

fun BookingRepository.shouldShowSendPhotoTooltip(): Boolean = DaoStore.read<Boolean>(values, "showSendPhotoTooltip") ?: false

val BookingRepository.showCashInReport: Boolean
    get() = DaoStore.read<Boolean>(values, "showCashInReport") ?: false

val BookingRepository.showDeductionInReport: Boolean
    get() = DaoStore.read<Boolean>(values, "showDeductionInReport") ?: false

val BookingRepository.showTransactionFeeInReport: Boolean
    get() = DaoStore.read<Boolean>(values, "showTransactionFeeInReport") ?: false

val BookingRepository.supportEmail: String?
    get() = DaoStore.read<String>(values, "supportEmail")

/**
 * Hands the change to BookDao for the given booking.
 */
fun BookingRepository.updateDeliveryInfo(bookId: String?, deliveryInfo: DeliveryInfo?) = BookDao.updateDeliveryInfo(values, bookId, deliveryInfo)

/**
 * Replaces one address through BookDao; the overload of updateExtraDestination at 826 replaces a
 * list.
 */
fun BookingRepository.updateDestination(bookId: String, destination: Address?) = BookDao.updateAddress(values, bookId, destination)

/**
 * Stores only the flag true under "extraDestination"; it does not touch any booking, unlike the
 * overload at 826.
 */
fun BookingRepository.updateExtraDestination() = DaoStore.put(values, "extraDestination", true)

/**
 * One status per trip, under "tripStatus:<tripId>".
 */
fun BookingRepository.updateTripStatus(tripId: Any?, value1: Any?) = DaoStore.put(values, "tripStatus:${tripId}", value1)

/**
 * Written under "unread", which getUnreadCount reads back; refreshUnread calls this with the
 * server's count.
 */
fun BookingRepository.updateUnread(unread: Any?) = DaoStore.put(values, "unread", unread)

// Names the main view model reads.

/** The signed-in user's ids (userId, fleetId): the request headers. */
fun BookingRepository.getUserMap(): HashMap<String, String> = headers

/** Book in (1) or off (2): the working status, and online while booked in. */
fun BookingRepository.setStatus(status: Int) {
    // The status is stored first, and getQueueCount reads this same "status" key.
    DaoStore.put(values, "status", status)
    // Only status 1 switches work mode on; 2 or any other value switches it off.
    localSource.setWorkMode(status == 1)
}

/**
 * One flag per vehicle type, under "verified:<vehicleType>".
 */
fun BookingRepository.isVerified(vehicleType: String?): Boolean = DaoStore.read<Boolean>(values, "verified:${vehicleType}") ?: false

/** The stored intercity trips from start up to end. */
fun BookingRepository.getIntercityTripList(end: Int, start: Int): List<Trip> = localSource.getTripsPage(start, maxOf(end - start, 0)) ?: emptyList()

/**
 * This, isSupportEnabled and isEmergencyEnabled are each their own key, false until set.
 */
fun BookingRepository.isDocumentEnabled(): Boolean = DaoStore.read<Boolean>(values, "documentEnabled") ?: false

fun BookingRepository.isSupportEnabled(): Boolean = DaoStore.read<Boolean>(values, "supportEnabled") ?: false

fun BookingRepository.isEmergencyEnabled(): Boolean = DaoStore.read<Boolean>(values, "emergencyEnabled") ?: false

/**
 * Returns whatever getAuth returns.
 */
fun BookingRepository.getIncentiveInfo(): AppSettings.IncentiveInfo? = getAuth()

/** What updateUnread stored. */
fun BookingRepository.getUnreadCount(): Int = DaoStore.read<Int>(values, "unread") ?: 0

// Local values of the active-trip screens (BooksViewModel).

/** The GPS track recorded for the booking and its length. */
fun BookingRepository.getTrackingLocation(bookId: String): TrackingLocation =
    localSource.getLocationTrack(bookId).let { TrackingLocation(it?.distance ?: 0.0, it?.locationTrack ?: ArrayList()) }

/** The track driven on the way to the pickup and its length. */
fun BookingRepository.getOnTheWayTracking(bookId: String): TrackingLocation =
    localSource.getLocationTrackOtw(bookId).let { TrackingLocation(it?.distance ?: 0.0, it?.locationTrack ?: ArrayList()) }

/** Starts the no-show countdown of the booking now, for duration minutes. */
/** The driver has arrived: the stored book turns ARRIVED, with the no-show countdown (seconds) the server gave. */
fun BookingRepository.startNoShowCountdown(bookId: String, noTrip: Boolean, duration: Int?, inTrip: Boolean) {
    // Records the start in milliseconds under the booking's startTime key, which getStartTime
    // reads back.
    setStartTime(bookId, System.currentTimeMillis())
    // Keeps duration even when it is null, along with both flags, under a key of its own for each
    // booking.
    DaoStore.put(values, "noShowCountdown:${bookId}", mapOf("duration" to duration, "noTrip" to noTrip, "inTrip" to inTrip))
    // When duration is null, the book keeps its earlier countdownDuration; status becomes ARRIVED
    // either way.
    BookDao.edit(values, bookId) { book ->
        if (duration != null) book.countdownDuration = duration
        book.status = Book.ARRIVED
    }
}

/**
 * Reads the "completedBook:<key>" key; false when nothing is stored under it.
 */
fun BookingRepository.isEnabled(key: String?): Boolean = DaoStore.read<Boolean>(values, "completedBook:${key}") ?: false

/**
 * Reads the "cancelledBook:<key>" key; false when nothing is stored under it.
 */
fun BookingRepository.isAllowed(key: String?): Boolean = DaoStore.read<Boolean>(values, "cancelledBook:${key}") ?: false

/**
 * Replaces the booking's extra destinations through BookDao, unlike the no-argument overload at
 * 768, which only stores a flag.
 */
fun BookingRepository.updateExtraDestination(bookId: String, destinations: List<Address>) = BookDao.updateAddresses(values, bookId, destinations)

/** The stored grant for the given kind (true / false), as isSupported keeps one per key. */
fun BookingRepository.isGranted(kind: Boolean): Boolean = DaoStore.read<Boolean>(values, "granted:${kind}") ?: false
