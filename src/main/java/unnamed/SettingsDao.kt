/*
 * Getters turn a missing value into a default: false for flags and 0 for counters and codes. The
 * report, location and menu servers fall back to the main server address, which itself falls back
 * to a system property. saveFleetInfo is the one compound write: it stores the server and fleet
 * and, for a LoginResult, rewrites the whole server configuration through saveServerConfig before
 * adding the fleet's extra addresses and tokens. The clear functions drop fixed groups of names,
 * after which the matching getters return their defaults or fallbacks again.
 */
package unnamed

import android.location.Location
import net.sqlcipher.database.SQLiteDatabase

/**
 * SettingsDao of the local store: each call reads or writes the store's named values (DaoStore), a
 * getter reading what its save/set/update partner wrote under the same name.
 */
object SettingsDao {

    /**
     * The app server. Before any server is stored, the system property coastcab.server names it
     * (the build's tests point the app at their stand-in server this way).
     */
    fun getServerUrl(db: SQLiteDatabase): String? =
        DaoStore.read<String>(db, "serverUrl") ?: System.getProperty("coastcab.server")

    /**
     * The fleet code in use; before one is stored, the system property coastcab.fleet.
     */
    fun getFleetId(db: SQLiteDatabase): String? =
        DaoStore.read<String>(db, "fleetId") ?: System.getProperty("coastcab.fleet")

    /**
     * The fallback runs in a chain: reportServer, then serverUrl, then the coastcab.server
     * property.
     */
    fun getReportServer(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "reportServer") ?: getServerUrl(db)

    /**
     * The same chain applies here, starting from locationServer.
     */
    fun getLocationServer(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "locationServer") ?: getServerUrl(db)

    /**
     * The same chain applies here, starting from menuServer.
     */
    fun getMenuServer(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "menuServer") ?: getServerUrl(db)

    /**
     * This has no fallback and is null until saveFleetInfo stores a token.
     */
    fun getMenuToken(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "menuToken")

    fun saveServerConfig(
        db: SQLiteDatabase, server: String, serverName: String, fleetId: String, regionCode: Int, message: Boolean?,
        newServerLocation: String, newServerReport: String, clientSecret: String, employee: String?
    ) {
        // Every one of these nine names is written on each call, null values included, so a caller
        // that wants to keep a value must pass the current one back in.
        DaoStore.put(db, "serverUrl", server)
        DaoStore.put(db, "serverName", serverName)
        DaoStore.put(db, "fleetId", fleetId)
        DaoStore.put(db, "regionCode", regionCode)
        // The message flag is stored under "notified", the name isNotified and setNotified use.
        DaoStore.put(db, "notified", message)
        // An empty address is written as null, not as "". The getters' elvis falls back only on
        // null, so a stored "" would otherwise be returned as the server itself.
        DaoStore.put(db, "locationServer", newServerLocation.ifEmpty { null })
        DaoStore.put(db, "reportServer", newServerReport.ifEmpty { null })
        DaoStore.put(db, "clientSecret", clientSecret)
        DaoStore.put(db, "employee", employee)
    }

    /**
     * The fleet found by its code on a server: the server becomes the app's server, with the
     * fleet's other servers, client keys and tokens.
     */
    fun saveFleetInfo(db: SQLiteDatabase, fleetId: String?, server: String, info: Any?) {
        // serverUrl is written first, whatever type info has.
        DaoStore.put(db, "serverUrl", server)
        // A null or empty fleetId leaves the stored one untouched.
        if (!fleetId.isNullOrEmpty()) DaoStore.put(db, "fleetId", fleetId)
        DaoStore.put(db, "fleetInfo", info)
        // Only a LoginResult carries the further settings; any other info stops here with the raw
        // value kept under "fleetInfo".
        if (info !is LoginResult) return
        // The stored fleet id, region code, notified flag and employee are read back and passed
        // in, because saveServerConfig overwrites all of them. getFleetId runs after the write
        // above, so a new fleetId is used. With none stored, the coastcab.fleet property value is
        // persisted. On a first call, region 0 and notified false are written.
        saveServerConfig(db, server, info.name ?: "", getFleetId(db) ?: "", getRegionCode(db), isNotified(db),
            info.serverLocation ?: "", info.serverReport ?: "", info.clientSecret ?: "", DaoStore.read<String>(db, "employee"))
        DaoStore.put(db, "clientId", info.clientId)
        // The fleet name is stored twice, under "fleetName" and under "nickname".
        DaoStore.put(db, "fleetName", info.name)
        DaoStore.put(db, "nickname", info.name)
        // The menu server is written even when null. getMenuServer then falls back to serverUrl.
        DaoStore.put(db, "menuServer", info.serverMenuApi)
        DaoStore.put(db, "menuToken", info.menuToken)
        DaoStore.put(db, "imagesUrl", info.serverImage)
        DaoStore.put(db, "signUpUrl", info.serverSignUp)
        // The map token is written only when present; otherwise an earlier "mapToken" stays.
        info.tokenMapProvider?.let { saveMapToken(db, it) }
    }

    fun saveGlobalZones(db: SQLiteDatabase, zones: Any?) = DaoStore.put(db, "globalZones", zones)

    fun clearServer(db: SQLiteDatabase) {
        // Only these six names are removed. fleetId, menuToken, imagesUrl, signUpUrl and clientId
        // stay, and getServerUrl falls back to the coastcab.server property afterwards.
        for (name in listOf("serverUrl", "serverName", "locationServer", "reportServer", "menuServer", "clientSecret")) {
            DaoStore.remove(db, name)
        }
    }

    fun clearAccount(db: SQLiteDatabase) {
        // Server and fleet names are not touched here.
        for (name in listOf("account", "addition", "userName", "mapToken", "loginType")) DaoStore.remove(db, name)
    }

    fun clearFleet(db: SQLiteDatabase) {
        // After this, getFleetId falls back to the coastcab.fleet property.
        for (name in listOf("fleetId", "fleetCode", "fleetInfo", "globalZones")) DaoStore.remove(db, name)
    }

    fun saveFleetCode(db: SQLiteDatabase, code: String?) = DaoStore.put(db, "fleetCode", code)

    fun getFleetCode(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "fleetCode")

    fun getAccountInfo(db: SQLiteDatabase): AccountInfo? = DaoStore.read<AccountInfo>(db, "accountInfo")

    fun getAddition(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "addition")

    fun getAllowedTypes(db: SQLiteDatabase): Array<String>? = DaoStore.read<Array<String>>(db, "allowedTypes")

    /**
     * 0 until setAttemptCount has stored a count.
     */
    fun getAttemptCount(db: SQLiteDatabase): Int = DaoStore.read<Int>(db, "attemptCount") ?: 0

    fun getClientSecret(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "clientSecret")

    fun getCountry(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "country")

    fun getCurrencyInfo(db: SQLiteDatabase): CurrencyInfo? = DaoStore.read<CurrencyInfo>(db, "currencyInfo")

    fun getDebugMode(db: SQLiteDatabase): Int = DaoStore.read<Int>(db, "debugMode") ?: 0

    fun getFleetType(db: SQLiteDatabase): Int = DaoStore.read<Int>(db, "fleetType") ?: 0

    fun getImageUrls(db: SQLiteDatabase): Array<String>? = DaoStore.read<Array<String>>(db, "imageUrls")

    fun getImagesUrl(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "imagesUrl")

    fun getLanguages(db: SQLiteDatabase): Array<String>? = DaoStore.read<Array<String>>(db, "languages")

    fun getLicenseBack(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "licenseBack")

    fun getLicenseFront(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "licenseFront")

    fun getMapToken(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "mapToken")

    fun getNumber(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "number")

    /**
     * 0 until a region is stored; saveFleetInfo passes this default on into saveServerConfig.
     */
    fun getRegionCode(db: SQLiteDatabase): Int = DaoStore.read<Int>(db, "regionCode") ?: 0

    /**
     * Null until saveServerList runs; ServerViewModel turns null into an empty list.
     */
    fun getServerList(db: SQLiteDatabase): ArrayList<ServerItem>? = DaoStore.read<ArrayList<ServerItem>>(db, "serverList")

    fun getServerName(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "serverName")

    fun getServerUrls(db: SQLiteDatabase): Array<String>? = DaoStore.read<Array<String>>(db, "serverUrls")

    fun getSignUpUrl(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "signUpUrl")

    fun getUserName(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "userName")

    fun getVersionCode(db: SQLiteDatabase): Int = DaoStore.read<Int>(db, "versionCode") ?: 0

    fun isConfirmNeeded(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "confirmNeeded") ?: false

    fun isDarkMode(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "darkMode") ?: false

    fun isFirstRun(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "firstRun") ?: false

    fun isLoggedOut(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "loggedOut") ?: false

    /**
     * False until set; saveServerConfig writes it through its message parameter as well as
     * setNotified.
     */
    fun isNotified(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "notified") ?: false

    fun isPushEnabled(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "pushEnabled") ?: false

    /** A driver is signed in on this device. */
    fun isRegistered(db: SQLiteDatabase): Boolean = UserSchema.getUserProfile(db) != null

    fun isSyncOn(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "syncOn") ?: false

    /**
     * Removes every value DaoStore keeps in the "session" family in one call.
     */
    fun resetSession(db: SQLiteDatabase) { DaoStore.removeFamily(db, "session") }

    fun resetState(db: SQLiteDatabase) { DaoStore.removeFamily(db, "state") }

    fun saveCurrencyInfo(db: SQLiteDatabase, info: CurrencyInfo?) { DaoStore.put(db, "currencyInfo", info) }

    /**
     * Each id gets its own name with the id appended: saving "abc" writes true under
     * "deviceId:abc". Saving the same id again rewrites that one entry.
     */
    fun saveDeviceId(db: SQLiteDatabase, id: String) { DaoStore.put(db, "deviceId:${id}", true) }

    /**
     * imagesUrl is the same name saveFleetInfo writes, so whichever call runs later wins.
     */
    fun saveImages(db: SQLiteDatabase, imagesUrl: String, identityCard: Boolean?, licenseFront: String, licenseBack: String?) {
        DaoStore.put(db, "imagesUrl", imagesUrl)
        DaoStore.put(db, "licenseFront", licenseFront)
        DaoStore.put(db, "licenseBack", licenseBack)
    }

    fun saveMapToken(db: SQLiteDatabase, tokenMapProvider: String) { DaoStore.put(db, "mapToken", tokenMapProvider) }

    fun saveNumber(db: SQLiteDatabase, number: String) { DaoStore.put(db, "number", number) }

    /**
     * Both parts are kept together as one map under "phone".
     */
    fun savePhone(db: SQLiteDatabase, phoneNumber: String, country: String) { DaoStore.put(db, "phone", mapOf("phoneNumber" to phoneNumber, "country" to country)) }

    fun saveServerInfo(db: SQLiteDatabase, info: ServerInfo?) { DaoStore.put(db, "serverInfo", info) }

    fun saveServerList(db: SQLiteDatabase, list: ArrayList<ServerItem>?) { DaoStore.put(db, "serverList", list) }

    /**
     * The url, server and response are stored together as one map, so they are always replaced as
     * a set.
     */
    fun saveServerResponse(db: SQLiteDatabase, url: String?, server: String, response: ServerResponse) { DaoStore.put(db, "serverResponse", mapOf("url" to url, "server" to server, "response" to response)) }

    fun saveUserDetails(db: SQLiteDatabase, firstName: String?, lastName: String?, email: String?, phone: String?, birthday: String?, address: String?, city: String?) { DaoStore.put(db, "userDetails", mapOf("firstName" to firstName, "lastName" to lastName, "email" to email, "phone" to phone, "birthday" to birthday, "address" to address, "city" to city)) }

    fun saveUsername(db: SQLiteDatabase, username: String) { DaoStore.put(db, "userName", username) }

    fun setAddition(db: SQLiteDatabase, addition: String) { DaoStore.put(db, "addition", addition) }

    fun setAttemptCount(db: SQLiteDatabase, count: Int) { DaoStore.put(db, "attemptCount", count) }

    /**
     * Written under "profileCompleted".
     */
    fun setCompleteProfile(db: SQLiteDatabase, mode: Boolean) { DaoStore.put(db, "profileCompleted", mode) }

    fun setDebugMode(db: SQLiteDatabase, mode: Int) { DaoStore.put(db, "debugMode", mode) }

    /**
     * isFirstRun reads this flag and returns false until it is set.
     */
    fun setFirstRunFlag(db: SQLiteDatabase, completed: Boolean) { DaoStore.put(db, "firstRun", completed) }

    fun setNotified(db: SQLiteDatabase, notified: Boolean) { DaoStore.put(db, "notified", notified) }

    fun setPushEnabled(db: SQLiteDatabase, enabledFlag: Boolean) { DaoStore.put(db, "pushEnabled", enabledFlag) }

    fun setVersionCode(db: SQLiteDatabase, versionCode: Int) { DaoStore.put(db, "versionCode", versionCode) }
}
