/*
 * Reads and writes the local store one named value at a time through DaoStore. Each getter reads
 * one name, and each save, set or update method writes one. Getters for counts, times and flags
 * turn a null read into 0, 0L or false, while object, list and text getters pass the null on.
 * saveAppSettings and saveGeneralSetting spread one settings object over many names, so getters
 * such as isCashEnabled, getSupportEmail or getRegionSetting can read one part without loading the
 * whole. A getter only sees what a writer stored under exactly its name, so renaming a key means
 * changing both sides.
 */
package unnamed

import android.location.Location
import net.sqlcipher.database.SQLiteDatabase

/**
 * MiscDao of the local store: each call reads or writes the store's named values (DaoStore), a
 * getter reading what its save/set/update partner wrote under the same name.
 */
object MiscDao {

    fun getAboutData(db: SQLiteDatabase): AboutData? = DaoStore.read<AboutData>(db, "aboutData")

    fun getAboutSettings(db: SQLiteDatabase): AppSettings.AboutSettings? = DaoStore.read<AppSettings.AboutSettings>(db, "aboutSettings")

    fun getCancelReasons(db: SQLiteDatabase): Array<String>? = DaoStore.read<Array<String>>(db, "cancelReasons")

    /**
     * Loads the whole list stored under "cards" and returns the first card whose _id equals card.
     * It is null when no list is stored or nothing matches, so if two cards share an id, the
     * earlier entry wins.
     */
    fun getCard(db: SQLiteDatabase, card: String): PaymentCard? = getCards(db)?.find { it._id == card }

    fun getCards(db: SQLiteDatabase): List<PaymentCard>? = DaoStore.read<List<PaymentCard>>(db, "cards")

    fun getCompanyDisplay(db: SQLiteDatabase): AppSettings.CompanyDisplay? = DaoStore.read<AppSettings.CompanyDisplay>(db, "companyDisplay")

    fun getCompanyInfo(db: SQLiteDatabase): CompanyInfo? = DaoStore.read<CompanyInfo>(db, "companyInfo")

    fun getCompanyName(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "companyName")

    /**
     * countryCode is written by saveGeneralSetting from the general settings, so it changes
     * whenever those are saved.
     */
    fun getCountryCode(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "countryCode")

    fun getCurrencyCode(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "currencyCode")

    fun getCurrencySymbol(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "currencySymbol")

    /**
     * Reads the name that saveGatewaySetting writes. setGatewayToken writes a separate name, which
     * this getter does not read.
     */
    fun getCurrentGatewaySetting(db: SQLiteDatabase): GatewaySetting? = DaoStore.read<GatewaySetting>(db, "gatewaySetting")

    fun getDefaultFareItems(db: SQLiteDatabase): List<FareItem>? = DaoStore.read<List<FareItem>>(db, "defaultFareItems")

    /**
     * Gives null rather than 0 when nothing is stored, so callers can tell a stored 0.0 from a
     * missing value. saveDistance writes this name.
     */
    fun getDistance(db: SQLiteDatabase): Double? = DaoStore.read<Double>(db, "distance")

    fun getDriverName(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "driverName")

    fun getDriverNote(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "driverNote")

    fun getDriverStatistic(db: SQLiteDatabase): DriverStatistic? = DaoStore.read<DriverStatistic>(db, "driverStatistic")

    fun getFareItems(db: SQLiteDatabase): List<FareItem>? = DaoStore.read<List<FareItem>>(db, "fareItems")

    fun getFleetCurrencies(db: SQLiteDatabase): List<Currency>? = DaoStore.read<List<Currency>>(db, "fleetCurrencies")

    fun getGeneralSetting(db: SQLiteDatabase): AppSettings.General? = DaoStore.read<AppSettings.General>(db, "generalSetting")

    fun getHotline(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "hotline")

    /**
     * A missing value reads as 0, the same as a stored 0, so here a store that was never synced
     * looks like one synced at index 0.
     */
    fun getLastSyncIndex(db: SQLiteDatabase): Int = DaoStore.read<Int>(db, "lastSyncIndex") ?: 0

    fun getLastSyncTime(db: SQLiteDatabase): Long = DaoStore.read<Long>(db, "lastSyncTime") ?: 0L

    fun getMaxDistance(db: SQLiteDatabase): Int = DaoStore.read<Int>(db, "maxDistance") ?: 0

    fun getMinimumBalance(db: SQLiteDatabase): Double? = DaoStore.read<Double>(db, "minimumBalance")

    fun getPassengerCount(db: SQLiteDatabase): Int = DaoStore.read<Int>(db, "passengerCount") ?: 0

    fun getPendingCount(db: SQLiteDatabase): Int = DaoStore.read<Int>(db, "pendingCount") ?: 0

    fun getQueueItems(db: SQLiteDatabase): List<QueueItem>? = DaoStore.read<List<QueueItem>>(db, "queueItems")

    fun getQueueLimit(db: SQLiteDatabase): Int = DaoStore.read<Int>(db, "queueLimit") ?: 0

    /**
     * The stored name carries the key: key "day" reads "rate:day". The string template turns a
     * null key into "rate:null", and any rate that is not stored reads as 0.0.
     */
    fun getRate(db: SQLiteDatabase, key: String?): Double = DaoStore.read<Double>(db, "rate:${key}") ?: 0.0

    /**
     * This has no name of its own. It is the code field of whatever saveCompanyInfo or
     * updateCompanyInfo last stored, so it is null when no company info is stored or its code is
     * null.
     */
    fun getReferralCode(db: SQLiteDatabase): String? = getCompanyInfo(db)?.code

    fun getReferralInfo(db: SQLiteDatabase): ReferralInfo? = DaoStore.read<ReferralInfo>(db, "referralInfo")

    fun getReferralSettings(db: SQLiteDatabase): AppSettings.ReferralSettings? = DaoStore.read<AppSettings.ReferralSettings>(db, "referralSettings")

    /**
     * Reads one region that saveAppSettings stored under "regionSetting:" plus the region's key; a
     * region with key "north" is read back with key "north". A null key asks for
     * "regionSetting:null".
     */
    fun getRegionSetting(db: SQLiteDatabase, key: String?): AppSettings.RegionSetting? = DaoStore.read<AppSettings.RegionSetting>(db, "regionSetting:${key}")

    fun getRequestTimeout(db: SQLiteDatabase): Int = DaoStore.read<Int>(db, "requestTimeout") ?: 0

    /**
     * Reads faceMaskAuth. setFaceMaskAuth writes that name directly, and saveAppSettings writes it
     * when the settings carry a maskFace part.
     */
    fun getRulesForVerify(db: SQLiteDatabase): AppSettings.MaskFaceSetting? = DaoStore.read<AppSettings.MaskFaceSetting>(db, "faceMaskAuth")

    fun getServiceAreas(db: SQLiteDatabase): ArrayList<ServiceArea>? = DaoStore.read<ArrayList<ServiceArea>>(db, "serviceAreas")

    fun getStoreDetectors(db: SQLiteDatabase): ArrayList<StoreDetector>? = DaoStore.read<ArrayList<StoreDetector>>(db, "storeDetectors")

    fun getSupportContact(db: SQLiteDatabase): Pair<String, String>? = DaoStore.read<Pair<String, String>>(db, "supportContact")

    /**
     * supportEmail and supportPhone are both filled by saveGeneralSetting from the general
     * settings.
     */
    fun getSupportEmail(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "supportEmail")

    fun getSupportPhone(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "supportPhone")

    fun getSyncDetail(db: SQLiteDatabase): Int = DaoStore.read<Int>(db, "syncDetail") ?: 0

    /** The terms page ([mode] true) or the privacy page. */
    fun getTermsUrl(db: SQLiteDatabase, mode: Boolean): String? = DaoStore.read<String>(db, if (mode) "termsUrl" else "privacyUrl")

    fun getTimezone(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "timezone")

    fun getTotalCount(db: SQLiteDatabase): Int = DaoStore.read<Int>(db, "totalCount") ?: 0

    fun getTransferConfig(db: SQLiteDatabase): AppSettings.TransferConfig? = DaoStore.read<AppSettings.TransferConfig>(db, "transferConfig")

    fun getUnreadMessages(db: SQLiteDatabase): Int = DaoStore.read<Int>(db, "unreadMessages") ?: 0

    fun getWalletSetting(db: SQLiteDatabase): WalletSetting? = DaoStore.read<WalletSetting>(db, "walletSetting")

    /**
     * Each is* getter reads a Boolean under its own name and gives false when the read is null. Of
     * these names, cashEnabled, mapEnabled, queueEnabled and walletEnabled are written by
     * saveGeneralSetting.
     */
    fun isBackgroundSync(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "backgroundSync") ?: false

    fun isBookingEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "bookingEnabled") ?: false

    fun isCallsEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "callsEnabled") ?: false

    fun isCardEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "cardEnabled") ?: false

    fun isCashEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "cashEnabled") ?: false

    fun isChatEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "chatEnabled") ?: false

    fun isDeliveryEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "deliveryEnabled") ?: false

    fun isEnforceMode(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "enforceMode") ?: false

    fun isEticketRequired(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "eticketRequired") ?: false

    fun isFaceMaskEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "faceMaskEnabled") ?: false

    fun isFleetEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "fleetEnabled") ?: false

    fun isHeatMapEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "heatMapEnabled") ?: false

    fun isInvoiceEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "invoiceEnabled") ?: false

    fun isMapEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "mapEnabled") ?: false

    fun isMessageMode(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "messageMode") ?: false

    fun isMessagesEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "messagesEnabled") ?: false

    fun isMeterEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "meterEnabled") ?: false

    fun isNavigationEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "navigationEnabled") ?: false

    fun isNeedFinalConfirm(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "needFinalConfirm") ?: false

    fun isOfflineReady(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "offlineReady") ?: false

    fun isOnline(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "online") ?: false

    fun isOnlineMode(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "onlineMode") ?: false

    fun isPaymentRequired(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "paymentRequired") ?: false

    fun isPhotoEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "photoEnabled") ?: false

    fun isPromoEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "promoEnabled") ?: false

    fun isQueueEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "queueEnabled") ?: false

    fun isRatingEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "ratingEnabled") ?: false

    fun isReceiptEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "receiptEnabled") ?: false

    fun isReferralEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "referralEnabled") ?: false

    fun isSignatureEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "signatureEnabled") ?: false

    fun isSurchargeEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "surchargeEnabled") ?: false

    fun isTipEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "tipEnabled") ?: false

    fun isTrackingEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "trackingEnabled") ?: false

    fun isVoiceEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "voiceEnabled") ?: false

    fun isWalletEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "walletEnabled") ?: false

    fun isZoneEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "zoneEnabled") ?: false

    /**
     * Each single save below hands its argument to put under one name even when it is null; a null
     * is not skipped.
     */
    fun saveAboutData(db: SQLiteDatabase, data: AboutData?) { DaoStore.put(db, "aboutData", data) }

    /** The fleet's settings as a whole, and each part under the name its getter reads. */
    fun saveAppSettings(db: SQLiteDatabase, settings: AppSettings?) {
        // The whole object is written first, even when it is null. On null the method then returns
        // before touching any part name, so every part keeps what an earlier call stored.
        DaoStore.put(db, "settings", settings)
        if (settings == null) return
        // General settings go through saveGeneralSetting, so its flattened names such as
        // cashEnabled, supportEmail and termsUrl are refreshed together with generalSetting.
        saveGeneralSetting(db, settings.general)
        DaoStore.put(db, "referralSettings", settings.referral)
        // Unlike the other parts, a null maskFace is skipped rather than written, so faceMaskAuth
        // keeps its earlier value. setFaceMaskAuth takes only a non-null value, which is why the
        // let is needed.
        settings.maskFace?.let { setFaceMaskAuth(db, it) }
        DaoStore.put(db, "aboutSettings", settings.about)
        DaoStore.put(db, "companyDisplay", settings.companyDisplay)
        DaoStore.put(db, "auth", settings.incentive)
        DaoStore.put(db, "transferConfig", settings.transfer)
        // Each service is stored under a name built from its key, so key "taxi" gives
        // "serviceSetting:taxi". A null list writes nothing, and this method removes no entry for
        // a service missing from this call.
        settings.services?.forEach { DaoStore.put(db, "serviceSetting:${it.key}", it) }
        // Regions follow the same pattern, and getRegionSetting reads them back one key at a time.
        settings.regions?.forEach { DaoStore.put(db, "regionSetting:${it.key}", it) }
        DaoStore.put(db, "bankingSetting", settings.banking)
        DaoStore.put(db, "licenseInfo", settings.referralProgram)
        DaoStore.put(db, "paymentGateways", settings.gateways)
        // Card types are named by their type field rather than a key, so type "debit" gives
        // "cardType:debit".
        settings.cardTypes?.forEach { DaoStore.put(db, "cardType:${it.type}", it) }
        DaoStore.put(db, "gatewayConfig", settings.gatewayConfig)
        DaoStore.put(db, "stripeKeys", settings.stripeKeys)
        DaoStore.put(db, "creditWallets", settings.creditWallets)
        DaoStore.put(db, "secret", settings.mapServer)
        DaoStore.put(db, "shiftInfo", settings.shift)
        DaoStore.put(db, "jobs", settings.jobs)
        DaoStore.put(db, "preferences", settings.preferences)
        DaoStore.put(db, "gatewayConfigs", settings.gatewayConfigs)
    }

    fun saveCards(db: SQLiteDatabase, list: List<PaymentCard>?) { DaoStore.put(db, "cards", list) }

    fun saveCompanyInfo(db: SQLiteDatabase, model: CompanyInfo?) { DaoStore.put(db, "companyInfo", model) }

    fun saveDistance(db: SQLiteDatabase, distance: Double?) { DaoStore.put(db, "distance", distance) }

    fun saveGatewaySetting(db: SQLiteDatabase, setting: GatewaySetting?) { DaoStore.put(db, "gatewaySetting", setting) }

    fun saveGeneralSetting(db: SQLiteDatabase, setting: AppSettings.General?) {
        // Written whole before the null check. A null setting stores only this and leaves every
        // flattened name as it was.
        DaoStore.put(db, "generalSetting", setting)
        if (setting == null) return
        // From here each field is copied under its own name, and single-value getters such as
        // isQueueEnabled, getSupportEmail and getCountryCode read those names.
        DaoStore.put(db, "queueEnabled", setting.queueEnabled)
        DaoStore.put(db, "bannerEnabled", setting.bannerEnabled)
        DaoStore.put(db, "licensePlateEnabled", setting.licensePlateEnabled)
        DaoStore.put(db, "intercityDayCount", setting.intercityDayCount)
        DaoStore.put(db, "supportEmail", setting.supportEmail)
        DaoStore.put(db, "supportPhone", setting.supportPhone)
        // Some stored names differ from the field: unitDistance goes to distanceUnit, format24Hour
        // to is24HourFormat and voipEnabled to voipAvailable. Any lookup must use the stored name.
        DaoStore.put(db, "distanceUnit", setting.unitDistance)
        DaoStore.put(db, "is24HourFormat", setting.format24Hour)
        DaoStore.put(db, "paymentEnabled", setting.paymentEnabled)
        DaoStore.put(db, "cashEnabled", setting.cashEnabled)
        DaoStore.put(db, "documentEnabled", setting.documentEnabled)
        DaoStore.put(db, "supportEnabled", setting.supportEnabled)
        DaoStore.put(db, "emergencyEnabled", setting.emergencyEnabled)
        DaoStore.put(db, "balanceCheckEnabled", setting.balanceCheckEnabled)
        DaoStore.put(db, "intercitySeatsShown", setting.intercitySeatsShown)
        DaoStore.put(db, "preferredInterval", setting.preferredInterval)
        DaoStore.put(db, "preferredMinSeats", setting.preferredMinSeats)
        DaoStore.put(db, "preferredTimeFrom", setting.preferredTimeFrom)
        DaoStore.put(db, "preferredTimeTo", setting.preferredTimeTo)
        DaoStore.put(db, "reservationEnabled", setting.reservationEnabled)
        // removeFamily is called before the loop so that only the vehicle types in this setting
        // end up marked. Types ["sedan", "van"] leave "vehicleReservationEnabled:sedan" and
        // "vehicleReservationEnabled:van" set to true.
        DaoStore.removeFamily(db, "vehicleReservationEnabled")
        // Only true is ever written for a type, and a null list marks no type after the clearing
        // call.
        setting.reservationVehicleTypes?.forEach { DaoStore.put(db, "vehicleReservationEnabled:$it", true) }
        DaoStore.put(db, "mapEnabled", setting.mapEnabled)
        DaoStore.put(db, "passwordChangeRequired", setting.passwordChangeRequired)
        // kept once: the sheet clears it when shown, and a later sign-in does not bring it back
        if (!DaoStore.contains(db, "heatMapHintPending")) DaoStore.put(db, "heatMapHintPending", setting.heatMapHint)
        DaoStore.put(db, "walletEnabled", setting.walletEnabled)
        DaoStore.put(db, "voipAvailable", setting.voipEnabled)
        DaoStore.put(db, "radius", setting.radius)
        DaoStore.put(db, "askPermissionSetting", setting.askPermissionSetting)
        DaoStore.put(db, "askBackgroundSetting", setting.askBackgroundSetting)
        // termsUrl and privacyUrl are the two names that getTermsUrl chooses between.
        DaoStore.put(db, "termsUrl", setting.termsUrl)
        DaoStore.put(db, "privacyUrl", setting.privacyUrl)
        DaoStore.put(db, "countryCode", setting.countryCode)
    }

    fun saveReferralInfo(db: SQLiteDatabase, info: ReferralInfo?) { DaoStore.put(db, "referralInfo", info) }

    fun saveUpdateInfo(db: SQLiteDatabase, info: UpdateInfo?) { DaoStore.put(db, "updateInfo", info) }

    fun saveWalletSetting(db: SQLiteDatabase, setting: WalletSetting?) { DaoStore.put(db, "walletSetting", setting) }

    /**
     * Takes a non-null setting, so saveAppSettings calls it only inside let.
     */
    fun setFaceMaskAuth(db: SQLiteDatabase, faceMaskAuth: AppSettings.MaskFaceSetting) { DaoStore.put(db, "faceMaskAuth", faceMaskAuth) }

    fun setGatewayToken(db: SQLiteDatabase, token: String?) { DaoStore.put(db, "gatewayToken", token) }

    /**
     * Writes the same name as saveCompanyInfo but accepts only a non-null model, so it always
     * leaves an object for getCompanyInfo and getReferralCode to read.
     */
    fun updateCompanyInfo(db: SQLiteDatabase, model: CompanyInfo) { DaoStore.put(db, "companyInfo", model) }

    /**
     * All ten values go into one map stored under featureSettings, and null arguments stay in it
     * as null entries. No getter in this object reads that name, and it does not change the
     * separate flag names such as cashEnabled or tipEnabled.
     */
    fun updateFeatureSettings(db: SQLiteDatabase, allowCash: Boolean?, allowCard: Boolean?, allowWallet: Boolean?, allowTip: Boolean?, minFare: Int?, maxFare: Int?, allowQueue: Boolean?, queueLimit: Int?, allowChat: Boolean?, allowCall: Boolean?) { DaoStore.put(db, "featureSettings", mapOf("allowCash" to allowCash, "allowCard" to allowCard, "allowWallet" to allowWallet, "allowTip" to allowTip, "minFare" to minFare, "maxFare" to maxFare, "allowQueue" to allowQueue, "queueLimit" to queueLimit, "allowChat" to allowChat, "allowCall" to allowCall)) }
}
