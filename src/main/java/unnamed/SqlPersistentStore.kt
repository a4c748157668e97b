/*
 * Serves as the app's local data store: one injected singleton holds a helper for a SQLCipher
 * database and a private SharedPreferences file, and most methods just pass the current database
 * handle to a DAO object (ConfigDao, BookDao, TripDao, RvsDao, UserSchema, SettingsDao, MiscDao,
 * the location DAOs or ReceiptRepository). Construction builds the helper and preferences first,
 * then moves data out of two legacy database files if they exist, one copy in a background
 * coroutine and one inline. Only a few methods add logic of their own: the book list keeps an
 * ordered id index beside the book rows, face verification compares a timestamp kept in
 * preferences against stored rules, and one-time flags and small JSON lists live in preferences.
 * Most of those preference keys end with the user key read from the database at call time, so
 * their results follow whichever profile is stored at that moment.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.location.Location
import androidx.core.content.edit
import com.google.common.base.Preconditions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import java.util.HashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.sqlcipher.database.SQLiteDatabase

@Singleton
class SqlPersistentStore @Inject constructor(context: Context) : DBSource {
    /**
     * Owns the database connection; no handle is cached in a field, since every DAO call reaches
     * the helper through the database getter below.
     */
    private val databaseHelper: QUpDatabaseHelper
    /**
     * Holds only preference data: the verification timestamp, the one-time flags and the JSON
     * lists. None of it is stored in database rows.
     */
    private val preferences: SharedPreferences

    init {
        // Guava's check throws NullPointerException with this message if context is null. The
        // Kotlin parameter is non-null, so only calls from Java or reflection could reach that
        // branch.
        Preconditions.checkNotNull(context, "mContext cannot be null")
        // Must be assigned before either migration block, because database is a getter that reads
        // databaseHelper; placing the migrations above this line would make them read the helper
        // before it exists.
        databaseHelper = QUpDatabaseHelper(context)
        // MODE_PRIVATE limits the file to this app; PREFS_NAME picks the file, so every preference
        // method in this class reads and writes the same one.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Moves the driver profile out of the legacy database in the background, then drops it
        if (context.getDatabasePath("QUp.db").exists()) {
            // The profile copy runs on the IO dispatcher, so the constructor returns without
            // waiting for it; code that reads the driver profile right after construction may run
            // before the copy has finished.
            CoroutineScope(Dispatchers.IO).launch {
                // The legacy handle is opened only to read the old profile from it.
                val db = LegacyAppDbHelper(context).writableDatabase
                // The legacy handle is closed before the write, so only the new database is in use
                // while the profile is saved.
                val profile = UserSchema.getLegacyProfile(db)
                db.close()
                // database here is this class's getter, so the profile lands in the new database
                // through the helper assigned above; a null profile skips the save.
                if (profile != null) UserSchema.saveUserProfile(database, profile)
                // The old file is deleted even when no profile was found. A failure before this
                // line leaves the file in place, so the next construction tries the copy again.
                context.deleteDatabase("QUp.db")
            }
        }
        // Moves the fleet code out of the legacy device database, then drops it
        if (context.getDatabasePath("device.db").exists()) {
            // Unlike the profile, the fleet code is copied on the constructing thread, so it is
            // already in the new database when the constructor returns.
            val dbHelper = LegacyDeviceDbHelper(context)
            val code = LegacyDeviceDbHelper.readDevice(dbHelper.readableDatabase)
            // The legacy helper is closed before the save and the file is deleted after it; a
            // crash in between leaves device.db present and the copy runs again on the next start.
            dbHelper.close()
            SettingsDao.saveFleetCode(database, code)
            context.deleteDatabase("device.db")
        }
    }

    /**
     * Has no backing field. Each access asks the helper for its writable database, and every
     * method below goes through this getter.
     */
    private val database: SQLiteDatabase
        get() = databaseHelper.writableDb

    /**
     * Hands the same handle to DBSource users, so code outside this class can run its own queries
     * against the store's database.
     */
    override val values: SQLiteDatabase
        get() = database

    // Config Operations
    override fun setMode(mode: Int) = ConfigDao.setMode(database, mode)

    /**
     * Config operations: each call forwards to ConfigDao with the current handle and adds no logic
     * here.
     */
    fun getCounter(): Int = ConfigDao.getCounter(database)

    fun setCounter(counter: Int) = ConfigDao.setCounter(database, counter)

    fun getPendingOperation(): PendingOperation? = ConfigDao.getPendingOperation(database)

    fun savePendingOperation(operation: PendingOperation, isFinish: Boolean) = ConfigDao.savePendingOperation(database, operation)

    fun getVehicle(): ActiveTrip? = ConfigDao.getVehicle(database)

    fun saveVehicle(vehicle: ActiveTrip) = ConfigDao.saveVehicle(database, vehicle)

    fun saveVehicleTypes(vehicleTypes: List<VehicleType>) = ConfigDao.saveVehicleTypes(database, vehicleTypes)

    fun getLocalKey(): String? = ConfigDao.getLocalKey(database)

    fun hasLocalKey(key: String?): Boolean = ConfigDao.hasLocalKey(database, key)

    fun isVehicleSaved(): Boolean = ConfigDao.isVehicleSaved(database)

    fun isWaitingForReview(): Boolean = ConfigDao.isWaitingForReview(database)

    fun hasFleet(): Boolean = ConfigDao.hasFleet(database)

    fun isVehicleConfirmed(): Boolean = ConfigDao.isVehicleConfirmed(database)

    fun isVehicleAssigned(): Boolean = ConfigDao.isVehicleAssigned(database)

    fun getVehicleNumber(): String? = ConfigDao.getVehicleNumber(database)

    fun getVehicleIds(): Array<String>? = ConfigDao.getVehicleIds(database)

    fun getVehicleConfig(): VehicleConfig? = ConfigDao.getVehicleConfig(database)

    fun getDispatchSetting(): DispatchSetting? = ConfigDao.getDispatchSetting(database)

    /**
     * The DBSource override accepts a null setting and passes it on unchanged; what null means is
     * left to ConfigDao.
     */
    override fun saveDispatchSetting(setting: DispatchSetting?) = ConfigDao.saveDispatchSetting(database, setting)

    override fun setWorkMode(isOnline: Boolean) = ConfigDao.setWorkMode(database, isOnline)

    override fun setVerifyStatus(status: Boolean, uri: String?, code: String?) = ConfigDao.setVerifyStatus(database, status, uri, code)

    fun setAutoAccept(enabled: Boolean) = ConfigDao.setAutoAccept(database, enabled)

    fun hasVehicle(id: String): Boolean = ConfigDao.hasVehicle(database, id)

    fun hasVehicleType(id: String): Boolean = ConfigDao.hasVehicleType(database, id)

    fun isVehicleActive(id: String): Boolean = ConfigDao.isVehicleActive(database, id)

    fun isPreferred(id: String): Boolean = ConfigDao.isPreferred(database, id)

    fun isVehicleEnabled(id: String): Boolean = ConfigDao.isVehicleEnabled(database, id)

    fun isVehicleVisible(id: String): Boolean = ConfigDao.isVehicleVisible(database, id)

    override fun hasPermission(capability: String?): Boolean = ConfigDao.hasPermission(database, capability)

    fun isServiceAllowed(service: String?): Boolean = ConfigDao.isServiceAllowed(database, service)

    fun isServiceEnabled(service: String?): Boolean = ConfigDao.isServiceEnabled(database, service)

    fun getVehicleIndex(plateNumber: String?): Int = ConfigDao.getVehicleIndex(database, plateNumber)

    /**
     * Writes the current wall-clock time under the verification prefix plus the user key.
     * isVerificationValid builds the same key, so the two must change together. A null user key
     * becomes the text null in Kotlin's string template, so every user without a key shares one
     * stamp.
     */
    fun markVerifiedNow() {
        preferences.edit { putLong("lastTimeVerified${UserSchema.getUserKey(database)}", System.currentTimeMillis()) }
    }

    /**
     * A DBSource alias only: the flag goes straight to isVerificationValid as its mode.
     */
    override fun isEnabledFlag(flag: Boolean): Boolean = isVerificationValid(flag)

    // True while the last face verification is still within the allowed time range
    fun isVerificationValid(mode: Boolean): Boolean {
        // Each early return means no verification is demanded: no rules are stored, or the rules
        // turn verification off.
        val rule = getRulesForVerify() ?: return true
        if (!rule.isTurnOnVerify) return true
        // With mode true, verification is demanded only when needToVerify.startReservation is
        // exactly true; a null needToVerify or a null or false flag returns true.
        if (mode && rule.needToVerify?.startReservation != true) return true
        // Reads 0 when this user was never stamped, so the elapsed time is the whole epoch time
        // and the check fails unless the allowed range is vast.
        val lastVerified = preferences.getLong("lastTimeVerified${UserSchema.getUserKey(database)}", 0L)
        val timeRangeToVerify = rule.timeRangeToVerify
        // The range is in minutes. With timeRangeToVerify = 30 the limit is 30 * 60 * 1000 =
        // 1,800,000 ms: a stamp 20 minutes old gives 1,200,000, which passes, and one 31 minutes
        // old gives 1,860,000, which fails. A clock set back below the stamp gives a negative
        // difference, which also passes.
        return System.currentTimeMillis() - lastVerified <= timeRangeToVerify * 60 * 1000
    }

    // Booking Operations
    override fun saveBook(book: Book) = BookDao.saveBook(database, book)

    /**
     * Booking operations: BookDao forwarding, apart from saveBooks with its id index and
     * deleteBookAndWarning, which also clears a preference.
     */
    override fun getBook(bookId: String?): Book? = BookDao.getBook(database, bookId)

    fun insertBooks(list: List<Book>?, tripId: String?) = BookDao.insertBooks(database, list, tripId)

    /** My trips' reservations: each one as its book record (the detail reads it), their order under "bookList". */
    override fun saveBooks(list: List<Book>?, value: String?) {
        // Rows go in first, so every id written to the index below already has a row that getBook
        // can load; tripId arrives as value.
        insertBooks(list, value)
        // Keeps the ids in list order; a null list stores an empty index, and books with a null
        // bookId are left out of it. getBookList reads this index, drops second ids and takes
        // first minus second, then loads each id with getBook and skips ids with no row. With ten
        // ids, first = 5 and second = 2 yield positions 2, 3 and 4. first must not be below
        // second, because take rejects a negative count.
        DaoStore.put(database, "bookList", list.orEmpty().mapNotNull { it.bookId })
    }

    /** The stored reservations from index [second] up to [first] (MainViewModel.getBooking passes end, start). */
    override fun getBookList(first: Int, second: Int): List<Book> =
        DaoStore.read<List<String>>(database, "bookList").orEmpty().drop(second).take(first - second).mapNotNull { getBook(it) }

    override fun isBookSaved(book: Book): Boolean = BookDao.isBookSaved(database, book)

    fun deleteAllBooks() = BookDao.deleteAllBooks(database)

    fun deleteAllMessages() = BookDao.deleteAllMessages(database)

    fun countBooks(): Int = BookDao.countBooks(database)

    fun hasBooks(): Boolean = BookDao.hasBooks(database)

    override fun updateBookState(bookId: String, reason: Int?, status: Int) = BookDao.updateBookState(database, bookId, reason, status)

    override fun updateBookStatus(bookId: String, status: Int) = BookDao.updateBookStatus(database, bookId, status)

    fun updateFlagForBook(bookId: String, flag: Boolean) = BookDao.setFlag(database, bookId, flag)

    fun updateBookConfirmed(bookId: String, confirmed: Boolean) = BookDao.updateBookConfirmed(database, bookId, confirmed)

    fun updateMode(bookId: String, mode: Int) = BookDao.updateMode(database, bookId, mode)

    /**
     * Passes all four assignment values to BookDao in the order received; hasDate is an Int
     * despite its name.
     */
    fun updateAssignment(bookId: String, isDispatch: Boolean, hasDate: Int?, isScheduled: Boolean) = BookDao.updateAssignment(database, bookId, isDispatch, hasDate, isScheduled)

    fun updatePrices(bookId: String, hasDistance: Boolean, autoCalc: Boolean, prices: DoubleArray?) = BookDao.updatePrices(database, bookId, hasDistance, autoCalc, prices)

    override fun deleteBookAndWarning(bookId: String) {
        // The book row goes first and its preference second; if the row delete throws, the warning
        // flag is left unchanged.
        BookDao.deleteBook(database, bookId)
        // This is the key consumeFaceMaskWarning writes, so deleting a book resets its one-time
        // warning, and a book id that comes back later shows the warning again.
        val key = "firstFaceMaskWarning$bookId"
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // the same as the KTX edit blocks used elsewhere in this class.
        preferences.edit().remove(key).apply()
    }

    fun updateMessageFlag(messagesId: String, flag: Int) = BookDao.updateMessageFlag(database, messagesId, flag)

    fun insertMessage(model: MessageItem, bookId: String) = BookDao.insertMessage(database, model, bookId)

    override fun saveMessage(model: MessageItem, bookId: String) = BookDao.saveMessage(database, model, bookId)

    fun insertMessages(messages: List<MessageItem>) = BookDao.insertMessages(database, messages)

    fun getMessages(bookId: String): ArrayList<MessageItem>? = BookDao.getMessages(database, bookId)

    fun updateServices(bookId: String?, services: ArrayList<BookService>) = BookDao.updateServices(database, bookId, services)

    fun updateAddress(bookId: String, address: Address?) = BookDao.updateAddress(database, bookId, address)

    fun updateAddresses(bookId: String, addresses: List<Address>?) = BookDao.updateAddresses(database, bookId, addresses)

    fun updateMessageStatus(messagesId: String, status: Int) = BookDao.updateMessageStatus(database, messagesId, status)

    fun updateTranslation(messagesId: String, translatedMessage: TranslatedMessage) = BookDao.updateTranslation(database, messagesId, translatedMessage)

    override fun saveBookNote(bookId: String, note: String) = BookDao.saveBookNote(database, bookId, note)

    override fun getBooks(): List<Book>? = BookDao.getAllBooks(database)

    fun getBooksPage(offset: Int, limit: Int): List<Book>? = BookDao.getPage(database, offset, limit)

    /**
     * The DBSource version takes a TripStatus; hasBookWithStatus further down takes a plain Int
     * status for a similar lookup.
     */
    override fun getBooksByTripAndStatus(tripId: String, status: Trip.TripStatus): List<Book>? = BookDao.getByStatus(database, tripId, status)

    fun getBooksOfTrip(tripId: String): List<Book>? = BookDao.getByTrip(database, tripId)

    fun getBooksOfTripWithStatus(tripId: String, status: Trip.TripStatus): List<Book>? = BookDao.queryByTripAndStatus(database, tripId, status)

    /**
     * Books are removed by trip id here. Trip removal in TripDao is a separate call, so callers
     * clearing a trip and its books need both.
     */
    fun deleteBooksOfTrip(tripId: String) = BookDao.deleteByTrip(database, tripId)

    override fun hasBookWithStatus(tripId: String, status: Int): Boolean = BookDao.hasBookWithStatus(database, tripId, status)

    fun getLastUpdate(bookId: String): Long = BookDao.getLastUpdate(database, bookId)

    fun setLastUpdate(bookId: String, time: Long) = BookDao.setLastUpdate(database, bookId, time)

    /**
     * Sets one status on all books of the trip in a single call, where updateBookStatus sets it on
     * a single book.
     */
    fun updateBooksStatusOfTrip(tripId: String, status: Int) = BookDao.updateTripStatus(database, tripId, status)

    fun updateDeliveryInfo(bookId: String, info: DeliveryInfo?) = BookDao.updateDeliveryInfo(database, bookId, info)

    fun updateBookOptions(bookId: String, enabled: Boolean, list: List<String>?) = BookDao.updateBookOptions(database, bookId, enabled, list)

    // Receipt Operations
    override fun saveReceipt(receipt: Receipt) = ReceiptRepository.INSTANCE.save(database, receipt)

    /**
     * Receipt operations: each call goes to the shared ReceiptRepository.INSTANCE with the current
     * handle, keyed by book id where an id is taken.
     */
    fun deleteAllReceipts() = ReceiptRepository.INSTANCE.deleteAll(database)

    fun deleteReceiptByBookId(bookId: String) = ReceiptRepository.INSTANCE.deleteByBookId(database, bookId)

    fun findReceipt(bookId: String): Receipt? = ReceiptRepository.INSTANCE.findByBookId(database, bookId)

    // Trip Operations
    override fun saveTrip(trip: Trip) = TripDao.saveTrip(database, trip)

    /**
     * Trip operations: TripDao forwarding. None of these methods touch books, which stay under
     * BookDao.
     */
    override fun getTrip(id: String): Trip? = TripDao.getTrip(database, id)

    fun getCurrentTrip(): Trip? = TripDao.getCurrent(database)

    fun getTripsPage(offset: Int, limit: Int): List<Trip>? = TripDao.getPage(database, offset, limit)

    override fun removeTrip(tripId: String) = TripDao.removeTrip(database, tripId)

    fun clearTrips() = TripDao.clearAll(database)

    fun setTripStatus(tripId: String, status: Trip.TripStatus) = TripDao.setTripStatus(database, tripId, status)

    fun getTripCount(): Int = TripDao.getTripCount(database)

    override fun deleteTrip(it: Trip) = TripDao.deleteTrip(database, it)

    /**
     * A nullable list is passed through, so TripDao decides what saving null does.
     */
    fun saveTrips(list: List<Trip>?) = TripDao.saveTrips(database, list)

    // Rvs Operations
    fun clearRvs() = RvsDao.clear(database)

    /**
     * Rvs operations: RvsDao forwarding; setRvsFlag is the DBSource entry point and calls
     * RvsDao.setRvs.
     */
    override fun getRequestCount(): Int = RvsDao.getRequestCount(database)

    fun setRvsValue(value: Int) = RvsDao.setRvsValue(database, value)

    override fun setRvsFlag(flag: Boolean) = RvsDao.setRvs(database, flag)

    fun saveRvsSetting(rvsSetting: RvsSetting) = RvsDao.saveRvsSetting(database, rvsSetting)

    fun getRvsSetting(): RvsSetting? = RvsDao.getRvsSetting(database)

    fun isRvsEnabled(): Boolean = RvsDao.isRvsEnabled(database)

    // Location Operations
    fun saveDistances(elements: HashMap<Long, Double>) = LocationSummaryDao.saveDistances(database, elements)

    /**
     * Location operations: summaries go through LocationSummaryDao and per-book tracks through
     * LocationTrackDao, where the Otw variants have their own insert and read methods.
     */
    fun getLocationSummary(): TrackSummary? = LocationSummaryDao.getLocationSummary(database)

    fun saveLocation(location: Location?) = LocationSummaryDao.saveLocation(database, location)

    /**
     * Passes the id list, the jobs and one location together, so a single fix is recorded against
     * several books in one call.
     */
    fun saveJobsForLocation(ids: ArrayList<String>, jobs: List<Book>, location: Location?) = LocationTrackDao.insertTrackBooks(database, ids, jobs, location)

    fun getLocationTrack(bookId: String): TrackSummary? = LocationTrackDao.getLocationTrack(database, bookId)

    fun getLocationTrackOtw(bookId: String): TrackSummary? = LocationTrackDao.getLocationTrackOtw(database, bookId)

    fun saveLocationTrack(location: Location, bookId: String?) = LocationTrackDao.insertLocationTrack(database, location, bookId)

    fun saveLocationTrackOtw(location: Location, bookId: String?) = LocationTrackDao.insertLocationTrackOtw(database, location, bookId)

    // User Operations
    override fun getDriverInfo(): UserProfile? = UserSchema.getUserProfile(database)

    /**
     * User operations via UserSchema. getUserKey here supplies the suffix for most preference keys
     * below, so replacing the stored profile changes which flags and lists callers see.
     */
    fun saveDriverInfo(driverInfo: UserProfile) = UserSchema.saveUserProfile(database, driverInfo)

    override fun clearDriverInfo() = UserSchema.clearUserInfo(database)

    override fun saveStatus(status: String) = UserSchema.setStatus(database, status)

    /**
     * The ten profile fields are forwarded in the same order to UserSchema.updateProfile; nullable
     * values are passed through as they are.
     */
    fun updateProfile(firstName: String?, lastName: String?, gender: String?, birthday: String?, phone: PhoneFormat?, address: String?, authentication: String?, identity: Boolean?, license: Boolean?, denialReason: String?) = UserSchema.updateProfile(database, firstName, lastName, gender, birthday, phone, address, authentication, identity, license, denialReason)

    fun updateContact(name: String?, jobTitle: String?, homePhone: String?, birthday: String?, relativePhone: String?, address: String?) = UserSchema.updateContact(database, name, jobTitle, homePhone, birthday, relativePhone, address)

    fun updateEmail(email: String) = UserSchema.updateEmail(database, email)

    fun setLanguage(language: String) = UserSchema.setLanguage(database, language)

    fun setSelectedIndex(index: Int?) = UserSchema.setSelectedIndex(database, index)

    fun updatePassword(newPW: String) = UserSchema.updatePassword(database, newPW)

    fun getProfileFields(): List<ProfileField>? = UserSchema.getProfileFields(database)

    fun saveProfileFields(list: List<ProfileField>?) = UserSchema.saveProfileFields(database, list)

    fun saveCurrencies(list: List<Currency>?) = UserSchema.saveCurrencyList(database, list)

    fun getCurrencies(): List<Currency>? = UserSchema.getCurrencies(database)

    fun getCurrency(): Currency? = UserSchema.getCurrency(database)

    fun setCurrency(currency: Currency) = UserSchema.setCurrency(database, currency)

    fun getContactCount(): Int = UserSchema.getContactCount(database)

    fun getUserKey(): String? = UserSchema.getUserKey(database)

    fun getUserAttributes(): HashMap<String, String>? = UserSchema.getUserAttributes(database)

    fun getUserSummary(): UserSummary? = UserSchema.getUserSummary(database)

    fun setAvatar(avatar: String) = UserSchema.setAvatar(database, avatar)

    fun getAvatar(): String? = UserSchema.getAvatar(database)

    fun getEmail(): String? = UserSchema.getEmail(database)

    fun getLanguage(): String? = UserSchema.getLanguage(database)

    fun getFirstName(): String? = UserSchema.getFirstName(database)

    fun getLastName(): String? = UserSchema.getLastName(database)

    fun getPhone(): String? = UserSchema.getPhone(database)

    fun getAddress(): String? = UserSchema.getAddress(database)

    fun isProfileCompleted(): Boolean = UserSchema.isProfileCompleted(database)

    fun isEmailVerified(): Boolean = UserSchema.isEmailVerified(database)

    // Setting Operations
    fun getRegionCode(): Int = SettingsDao.getRegionCode(database)

    /**
     * Settings operations, forwarding to SettingsDao with the current handle.
     */
    fun getServerList(): ArrayList<ServerItem>? = SettingsDao.getServerList(database)

    fun saveServerList(list: ArrayList<ServerItem>?) = SettingsDao.saveServerList(database, list)

    fun getServerUrl(): String? = SettingsDao.getServerUrl(database)

    fun getServerName(): String? = SettingsDao.getServerName(database)

    fun getFleetId(): String? = SettingsDao.getFleetId(database)

    fun getLocationServer(): String? = SettingsDao.getLocationServer(database)

    fun getReportServer(): String? = SettingsDao.getReportServer(database)

    fun getClientSecret(): String? = SettingsDao.getClientSecret(database)

    fun getSignUpUrl(): String? = SettingsDao.getSignUpUrl(database)

    override fun getFleetCode(): String? = SettingsDao.getFleetCode(database)

    /**
     * Clears server, account and fleet settings, resets debug mode to 0 and the first-run flag to
     * false, then asks the helper to clear its tables. The preference file is not touched here, so
     * verification stamps, one-time flags and JSON lists stay for a later login under the same
     * user key.
     */
    fun clearAllData(context: Context) {
        SettingsDao.clearServer(database)
        SettingsDao.clearAccount(database)
        SettingsDao.clearFleet(database)
        SettingsDao.setDebugMode(database, 0)
        SettingsDao.setFirstRunFlag(database, false)
        databaseHelper.clearAllTables()
        // Runs last, after the stored data has been cleared.
        NotificationHelper.clear()
    }

    fun clearSettingsOnly(context: Context) {
        // Only the helper's settings clear runs; book, trip and other data are not touched by this
        // method.
        databaseHelper.clearSettings(database)
    }

    fun getMapToken(): String? = SettingsDao.getMapToken(database)

    fun resetState() = SettingsDao.resetState(database)

    fun isLoggedOut(): Boolean = SettingsDao.isLoggedOut(database)

    fun clearAccount() = SettingsDao.clearAccount(database)

    fun isSyncOn(): Boolean = SettingsDao.isSyncOn(database)

    fun isFirstRun(): Boolean = SettingsDao.isFirstRun(database)

    fun getUsername(): String? = SettingsDao.getUserName(database)

    fun setPushEnabled(enabledFlag: Boolean) = SettingsDao.setPushEnabled(database, enabledFlag)

    fun saveCurrencyInfo(info: CurrencyInfo?) = SettingsDao.saveCurrencyInfo(database, info)

    fun saveDeviceId(id: String) = SettingsDao.saveDeviceId(database, id)

    fun getDebugMode(): Int = SettingsDao.getDebugMode(database)

    fun saveServerInfo(info: ServerInfo?) = SettingsDao.saveServerInfo(database, info)

    fun getImagesUrl(): String? = SettingsDao.getImagesUrl(database)

    fun getAccountInfo(): AccountInfo? = SettingsDao.getAccountInfo(database)

    fun getAllowedTypes(): Array<String>? = SettingsDao.getAllowedTypes(database)

    fun isRegistered(): Boolean = SettingsDao.isRegistered(database)

    fun getAddition(): String? = SettingsDao.getAddition(database)

    /**
     * Same call the legacy device migration makes in init, so a code saved here and one migrated
     * from device.db end up in the same place.
     */
    fun saveFleetCode(fleetCode: String) = SettingsDao.saveFleetCode(database, fleetCode)

    fun saveServerResponse(url: String?, server: String, response: ServerResponse) = SettingsDao.saveServerResponse(database, url, server, response)

    fun setFirstRunFlag(completed: Boolean) = SettingsDao.setFirstRunFlag(database, completed)

    fun setDebugMode(mode: Int) = SettingsDao.setDebugMode(database, mode)

    fun getCurrencyInfo(): CurrencyInfo? = SettingsDao.getCurrencyInfo(database)

    fun isConfirmNeeded(): Boolean = SettingsDao.isConfirmNeeded(database)

    fun getServerUrls(): Array<String>? = SettingsDao.getServerUrls(database)

    fun saveMapToken(tokenMapProvider: String) = SettingsDao.saveMapToken(database, tokenMapProvider)

    fun getCountry(): String? = SettingsDao.getCountry(database)

    fun isPushEnabled(): Boolean = SettingsDao.isPushEnabled(database)

    fun getPhoneNumber(): String? = SettingsDao.getNumber(database)

    override fun getFleetType(): Int = SettingsDao.getFleetType(database)

    fun setNotified(notified: Boolean) = SettingsDao.setNotified(database, notified)

    fun saveImages(imagesUrl: String, identityCard: Boolean?, licenseFront: String?, licenseBack: String?) {
        // licenseFront is forced non-null with !!, so passing null throws NullPointerException
        // before SettingsDao is called, even though the parameter type allows null.
        SettingsDao.saveImages(database, imagesUrl, identityCard, licenseFront!!, licenseBack)
    }

    fun getLanguages(): Array<String>? = SettingsDao.getLanguages(database)

    fun isDarkMode(): Boolean = SettingsDao.isDarkMode(database)

    fun savePhone(phoneNumber: String, country: String) = SettingsDao.savePhone(database, phoneNumber, country)

    fun isNotified(): Boolean = SettingsDao.isNotified(database)

    fun setVersionCode(versionCode: Int) = SettingsDao.setVersionCode(database, versionCode)

    fun setAttemptCount(count: Int) = SettingsDao.setAttemptCount(database, count)

    fun setAddition(addition: String) = SettingsDao.setAddition(database, addition)

    fun resetSession() = SettingsDao.resetSession(database)

    /**
     * Read and write of the version code both go through SettingsDao, so the value lives in the
     * database and is subject to the settings clears above.
     */
    fun getVersionCode(): Int = SettingsDao.getVersionCode(database)

    fun saveNumber(number: String) = SettingsDao.saveNumber(database, number)

    fun getImageUrls(): Array<String>? = SettingsDao.getImageUrls(database)

    fun saveServerConfig(server: String, serverName: String, fleetId: String, regionCode: Int, message: Boolean?, newServerLocation: String, newServerReport: String, client_id: String, client_secret: String, signUp: String, employee: String?, fleetCode: String?, language: String?) {
        SettingsDao.saveServerConfig(database, server, serverName, fleetId, regionCode, message, newServerLocation, newServerReport, client_secret, employee)
    }

    fun getLicenseFront(): String? = SettingsDao.getLicenseFront(database)

    fun setCompleteProfile(mode: Boolean) = SettingsDao.setCompleteProfile(database, mode)

    fun saveUserDetails(firstName: String?, lastName: String?, email: String?, birthday: String?, phone: String?, address: String?, city: String?) = SettingsDao.saveUserDetails(database, firstName, lastName, email, phone, birthday, address, city)

    fun getLicenseBack(): String? = SettingsDao.getLicenseBack(database)

    fun getAttemptCount(): Int = SettingsDao.getAttemptCount(database)

    fun saveUsername(username: String) = SettingsDao.saveUsername(database, username)

    // Misc Operations
    override fun getCountryCode(): String? = MiscDao.getCountryCode(database)

    /**
     * Misc operations: MiscDao forwarding. A few methods also turn a nullable setting into a
     * Boolean here.
     */
    fun getMaxDistance(): Int = MiscDao.getMaxDistance(database)

    fun getDriverNote(): String? = MiscDao.getDriverNote(database)

    fun getLastSyncIndex(): Int = MiscDao.getLastSyncIndex(database)

    fun getRate(key: String?): Double = MiscDao.getRate(database, key)

    fun getStoreDetectors(): ArrayList<StoreDetector>? = MiscDao.getStoreDetectors(database)

    /**
     * Compares with true, so a missing company display or a null showCompanyInfo both read as
     * false.
     */
    fun isShowCompanyInfo(): Boolean = MiscDao.getCompanyDisplay(database)?.showCompanyInfo == true

    fun saveGeneralSetting(setting: AppSettings.General?) = MiscDao.saveGeneralSetting(database, setting)

    fun getGeneralSetting(): AppSettings.General? = MiscDao.getGeneralSetting(database)

    fun saveWalletSetting(setting: WalletSetting?) = MiscDao.saveWalletSetting(database, setting)

    fun getWalletSetting(): WalletSetting? = MiscDao.getWalletSetting(database)

    fun saveGatewaySetting(setting: GatewaySetting?) = MiscDao.saveGatewaySetting(database, setting)

    fun getGatewaySetting(): GatewaySetting? = MiscDao.getCurrentGatewaySetting(database)

    fun getCards(): List<PaymentCard>? = MiscDao.getCards(database)

    fun saveCards(list: List<PaymentCard>?) = MiscDao.saveCards(database, list)

    fun getCard(card: String): PaymentCard? = MiscDao.getCard(database, card)

    fun getReferralSettings(): AppSettings.ReferralSettings? = MiscDao.getReferralSettings(database)

    fun updateCompanyInfo(model: CompanyInfo) = MiscDao.updateCompanyInfo(database, model)

    fun saveCompanyInfo(model: CompanyInfo?) = MiscDao.saveCompanyInfo(database, model)

    fun getCompanyInfo(): CompanyInfo? = MiscDao.getCompanyInfo(database)

    fun getCompanyName(): String? = MiscDao.getCompanyName(database)

    fun getPendingCount(): Int = MiscDao.getPendingCount(database)

    fun getServiceAreas(): ArrayList<ServiceArea>? = MiscDao.getServiceAreas(database)

    fun getTotalCount(): Int = MiscDao.getTotalCount(database)

    fun saveAppSettings(settings: AppSettings?) = MiscDao.saveAppSettings(database, settings)

    fun getQueueItems(): List<QueueItem>? = MiscDao.getQueueItems(database)

    fun getAboutData(): AboutData? = MiscDao.getAboutData(database)

    fun saveAboutData(data: AboutData?) = MiscDao.saveAboutData(database, data)

    fun setGatewayToken(token: String?) = MiscDao.setGatewayToken(database, token)

    fun getDriverName(): String? = MiscDao.getDriverName(database)

    fun getDistance(): Double? = MiscDao.getDistance(database)

    fun saveDistance(distance: Double?) = MiscDao.saveDistance(database, distance)

    fun getFareItems(): List<FareItem>? = MiscDao.getFareItems(database)

    fun getDefaultFareItems(): List<FareItem>? = MiscDao.getDefaultFareItems(database)

    fun getHotline(): String? = MiscDao.getHotline(database)

    fun getLastSyncTime(): Long = MiscDao.getLastSyncTime(database)

    fun getSyncDetail(): Int = MiscDao.getSyncDetail(database)

    fun getDriverStatistic(): DriverStatistic? = MiscDao.getDriverStatistic(database)

    override fun getPassengerCount(): Int = MiscDao.getPassengerCount(database)

    fun getFleetCurrencies(): List<Currency>? = MiscDao.getFleetCurrencies(database)

    fun getSupportEmail(): String? = MiscDao.getSupportEmail(database)

    fun getReferralCode(): String? = MiscDao.getReferralCode(database)

    fun getCurrencySymbol(): String? = MiscDao.getCurrencySymbol(database)

    fun getSupportContact(): Pair<String, String>? = MiscDao.getSupportContact(database)

    fun getRegionSetting(key: String?): AppSettings.RegionSetting? = MiscDao.getRegionSetting(database, key)

    override fun getCurrencyCode(): String? = MiscDao.getCurrencyCode(database)

    /**
     * Takes a MaskFaceSetting, the same type getRulesForVerify returns for isVerificationValid.
     */
    fun setFaceMaskAuth(faceMaskAuth: AppSettings.MaskFaceSetting) = MiscDao.setFaceMaskAuth(database, faceMaskAuth)

    fun getTransferConfig(): AppSettings.TransferConfig? = MiscDao.getTransferConfig(database)

    fun getMinimumBalance(): Double? = MiscDao.getMinimumBalance(database)

    fun saveReferralInfo(info: ReferralInfo?) = MiscDao.saveReferralInfo(database, info)

    fun getReferralInfo(): ReferralInfo? = MiscDao.getReferralInfo(database)

    fun getTermsUrl(mode: Boolean): String? = MiscDao.getTermsUrl(database, mode)

    fun getAboutSettings(): AppSettings.AboutSettings? = MiscDao.getAboutSettings(database)

    override fun getUnreadMessages(): Int = MiscDao.getUnreadMessages(database)

    override fun getRequestTimeout(): Int = MiscDao.getRequestTimeout(database)

    /**
     * Supplies the rules isVerificationValid reads; a null result here makes that check pass.
     */
    fun getRulesForVerify(): AppSettings.MaskFaceSetting? = MiscDao.getRulesForVerify(database)

    override fun getTimezone(): String? = MiscDao.getTimezone(database)

    fun saveUpdateInfo(info: UpdateInfo?) = MiscDao.saveUpdateInfo(database, info)

    fun getSupportPhone(): String? = MiscDao.getSupportPhone(database)

    fun getCancelReasons(): Array<String>? = MiscDao.getCancelReasons(database)

    fun updateFeatureSettings(allowCash: Boolean?, allowCard: Boolean?, allowWallet: Boolean?, allowTip: Boolean?, minFare: Int?, maxFare: Int?, allowQueue: Boolean?, queueLimit: Int?, allowChat: Boolean?, allowCall: Boolean?) = MiscDao.updateFeatureSettings(database, allowCash, allowCard, allowWallet, allowTip, minFare, maxFare, allowQueue, queueLimit, allowChat, allowCall)

    fun getQueueLimit(): Int = MiscDao.getQueueLimit(database)

    fun getCompanyDisplay(): AppSettings.CompanyDisplay? = MiscDao.getCompanyDisplay(database)

    override fun isOnline(): Boolean = MiscDao.isOnline(database)

    fun isOnlineMode(): Boolean = MiscDao.isOnlineMode(database)

    fun isMessageMode(): Boolean = MiscDao.isMessageMode(database)

    override fun isFaceMaskEnabled(): Boolean = MiscDao.isFaceMaskEnabled(database)

    override fun isNavigationEnabled(): Boolean = MiscDao.isNavigationEnabled(database)

    fun isPaymentRequired(): Boolean = MiscDao.isPaymentRequired(database)

    fun isCallsEnabled(): Boolean = MiscDao.isCallsEnabled(database)

    fun isBackgroundSync(): Boolean = MiscDao.isBackgroundSync(database)

    fun isOfflineReady(): Boolean = MiscDao.isOfflineReady(database)

    fun isMessagesEnabled(): Boolean = MiscDao.isMessagesEnabled(database)

    fun isBookingEnabled(): Boolean = MiscDao.isBookingEnabled(database)

    /**
     * The public name differs from the DAO method, isNeedFinalConfirm, which is the name to search
     * for.
     */
    fun needConfirmFinalPrice(): Boolean = MiscDao.isNeedFinalConfirm(database)

    fun isEnforceMode(): Boolean = MiscDao.isEnforceMode(database)

    fun isMapEnabled(): Boolean = MiscDao.isMapEnabled(database)

    fun isChatEnabled(): Boolean = MiscDao.isChatEnabled(database)

    fun isTipEnabled(): Boolean = MiscDao.isTipEnabled(database)

    fun isRatingEnabled(): Boolean = MiscDao.isRatingEnabled(database)

    fun isQueueEnabled(): Boolean = MiscDao.isQueueEnabled(database)

    fun isCashEnabled(): Boolean = MiscDao.isCashEnabled(database)

    fun isCardEnabled(): Boolean = MiscDao.isCardEnabled(database)

    fun isWalletEnabled(): Boolean = MiscDao.isWalletEnabled(database)

    fun isReferralEnabled(): Boolean = MiscDao.isReferralEnabled(database)

    fun isHeatMapEnabled(): Boolean = MiscDao.isHeatMapEnabled(database)

    fun isTrackingEnabled(): Boolean = MiscDao.isTrackingEnabled(database)

    fun isMeterEnabled(): Boolean = MiscDao.isMeterEnabled(database)

    fun isInvoiceEnabled(): Boolean = MiscDao.isInvoiceEnabled(database)

    fun isReceiptEnabled(): Boolean = MiscDao.isReceiptEnabled(database)

    fun isSignatureEnabled(): Boolean = MiscDao.isSignatureEnabled(database)

    fun isPhotoEnabled(): Boolean = MiscDao.isPhotoEnabled(database)

    fun isZoneEnabled(): Boolean = MiscDao.isZoneEnabled(database)

    fun isFleetEnabled(): Boolean = MiscDao.isFleetEnabled(database)

    fun isEticketRequired(): Boolean = MiscDao.isEticketRequired(database)

    fun isPromoEnabled(): Boolean = MiscDao.isPromoEnabled(database)

    fun isSurchargeEnabled(): Boolean = MiscDao.isSurchargeEnabled(database)

    fun isDeliveryEnabled(): Boolean = MiscDao.isDeliveryEnabled(database)

    fun isVoiceEnabled(): Boolean = MiscDao.isVoiceEnabled(database)

    // One-time flags kept in shared preferences: each returns true once, then stores false
    fun consumeMessageWelcome(): Boolean {
        // The key ends with the user key, so each stored user gets this welcome once.
        val key = "isShowMessageWelcome${UserSchema.getUserKey(database)}"
        // Defaults to true, so the first call for a new key returns true. It writes false, and
        // later calls return false until the key is removed.
        val currentShow = preferences.getBoolean(key, true)
        // Writes only while the value is still true, so repeat calls do no disk work.
        if (currentShow) preferences.edit { putBoolean(key, false) }
        return currentShow
    }

    fun consumeHeatMapsInstruction(): Boolean {
        // Same one-shot pattern as consumeMessageWelcome, under its own user-suffixed key.
        val key = "isShowHeatMapsInstruction${UserSchema.getUserKey(database)}"
        val currentShow = preferences.getBoolean(key, true)
        if (currentShow) preferences.edit { putBoolean(key, false) }
        return currentShow
    }

    fun consumeRemindRunBackground(): Boolean {
        // This key has no user suffix, so the reminder shows once for the whole preference file,
        // whoever is logged in.
        val currentShow = preferences.getBoolean("remindRunBackground", true)
        if (currentShow) preferences.edit { putBoolean("remindRunBackground", false) }
        return currentShow
    }

    fun consumeRemindMIUI(): Boolean {
        // Also unsuffixed: one reminder per preference file, shared by all users.
        val currentShow = preferences.getBoolean("remindMIUI", true)
        if (currentShow) preferences.edit { putBoolean("remindMIUI", false) }
        return currentShow
    }

    fun consumeToolTipAvailable(): Boolean {
        // Same per-user one-shot pattern as the other consume methods, under its own key prefix.
        val key = "isShowToolTipAvailable${UserSchema.getUserKey(database)}"
        val currentShow = preferences.getBoolean(key, true)
        if (currentShow) preferences.edit { putBoolean(key, false) }
        return currentShow
    }

    fun consumeToolTipFilter(): Boolean {
        // Per-user one-shot flag like consumeToolTipAvailable, stored under a different prefix.
        val key = "isShowToolTipFilter${UserSchema.getUserKey(database)}"
        val currentShow = preferences.getBoolean(key, true)
        if (currentShow) preferences.edit { putBoolean(key, false) }
        return currentShow
    }

    fun consumeToolTipMessages(): Boolean {
        // Per-user one-shot flag; the messages prefix keeps it apart from the other tooltip flags.
        val key = "isShowToolTipMessages${UserSchema.getUserKey(database)}"
        val currentShow = preferences.getBoolean(key, true)
        if (currentShow) preferences.edit { putBoolean(key, false) }
        return currentShow
    }

    fun consumeToolTipMore2(): Boolean {
        // Per-user one-shot flag with the More2 prefix, separate from consumeToolTip's key.
        val key = "isShowToolTipMore2${UserSchema.getUserKey(database)}"
        val currentShow = preferences.getBoolean(key, true)
        if (currentShow) preferences.edit { putBoolean(key, false) }
        return currentShow
    }

    fun consumeFirstMaskFaceVerify(): Boolean {
        // Per-user one-shot flag; it is separate from the book-keyed warning in
        // consumeFaceMaskWarning.
        val key = "isFirstMaskFaceVerify${UserSchema.getUserKey(database)}"
        val currentShow = preferences.getBoolean(key, true)
        if (currentShow) preferences.edit { putBoolean(key, false) }
        return currentShow
    }

    fun consumeFaceMaskWarning(bookId: String): Boolean {
        // Keyed by book id, not by user, so each booking warns once; deleteBookAndWarning removes
        // this key when the book row is deleted.
        val key = "firstFaceMaskWarning$bookId"
        val currentShow = preferences.getBoolean(key, true)
        if (currentShow) preferences.edit { putBoolean(key, false) }
        return currentShow
    }

    fun consumeToolTip(): Boolean {
        // Per-user one-shot flag; its prefix is a leading part of the other tooltip prefixes but
        // is a separate key.
        val key = "isShowToolTip${UserSchema.getUserKey(database)}"
        val currentShow = preferences.getBoolean(key, true)
        if (currentShow) preferences.edit { putBoolean(key, false) }
        return currentShow
    }

    fun getZones(): ArrayList<String>? {
        // Lists are kept as Gson JSON text under a user-suffixed key; the nullable return means
        // callers must handle a list that was never saved.
        val json = preferences.getString("ListZone${UserSchema.getUserKey(database)}", "")
        // The anonymous TypeToken subclass keeps the generic element type, which erasure would
        // otherwise lose when Gson parses the text.
        return Gson().fromJson(json, object : TypeToken<List<String>>() {}.type)
    }

    /**
     * Saves the whole list as one JSON string, replacing what getZones will read under the same
     * key.
     */
    fun saveZones(zones: ArrayList<String>) = preferences.edit { putString("ListZone${UserSchema.getUserKey(database)}", Gson().toJson(zones)) }

    fun getServicesList(): ArrayList<ServiceOption>? {
        val json = preferences.getString("ListServicesType${UserSchema.getUserKey(database)}", "")
        // Same pattern as getZones, with ServiceOption elements so Gson can rebuild each entry.
        return Gson().fromJson(json, object : TypeToken<List<ServiceOption>>() {}.type)
    }

    /**
     * Saves the list getServicesList reads; the prefix keeps it apart from the
     * additional-requirement list, which has the same element type.
     */
    fun saveServices(services: ArrayList<ServiceOption>) = preferences.edit { putString("ListServicesType${UserSchema.getUserKey(database)}", Gson().toJson(services)) }

    fun getAddlRequireList(): ArrayList<ServiceOption>? {
        val json = preferences.getString("ListAddlRequire${UserSchema.getUserKey(database)}", "")
        // Same ServiceOption type as getServicesList but a separate key, so the two lists never
        // overwrite each other.
        return Gson().fromJson(json, object : TypeToken<List<ServiceOption>>() {}.type)
    }

    /**
     * Saves the list getAddlRequireList reads, under the same user-suffixed key.
     */
    fun saveAddlRequire(services: ArrayList<ServiceOption>) = preferences.edit { putString("ListAddlRequire${UserSchema.getUserKey(database)}", Gson().toJson(services)) }

    companion object {
        /**
         * Names the one preference file this class uses; changing it would point the store at a
         * new, empty file, so every flag, stamp and list would fall back to its default.
         */
        private val PREFS_NAME: String = "QUp"
    }
}
