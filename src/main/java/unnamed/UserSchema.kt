/*
 * Reads and writes the driver's data in the SQLCipher database through DaoStore, each value under
 * its own string key. The whole login profile is one record under "userProfile", and getUserKey is
 * taken from it; every other key is a separate value, so writing one of them leaves that record as
 * it was. Getters return what DaoStore.read gives, and the Int and Boolean ones turn a null into 0
 * or false. getLegacyProfile alone reads a plain Android SQLite file, with raw SQL.
 */
package unnamed

import android.location.Location
import net.sqlcipher.database.SQLiteDatabase

/**
 * UserSchema of the local store: each call reads or writes the store's named values (DaoStore), a
 * getter reading what its save/set/update partner wrote under the same name.
 */
object UserSchema {

    /**
     * The User table's columns (the profile itself is kept as one record, see saveUserProfile).
     */
    fun columns(): String =
        "userId TEXT, fleetId TEXT, firstName TEXT, lastName TEXT, phone TEXT, email TEXT, status TEXT, profile TEXT"

    /**
     * Reads what saveUserProfile stored. After clearUserInfo this returns null, and getUserKey
     * does too.
     */
    fun getUserProfile(db: SQLiteDatabase): UserProfile? = DaoStore.read<UserProfile>(db, "userProfile")

    fun saveUserProfile(db: SQLiteDatabase, profile: UserProfile) = DaoStore.put(db, "userProfile", profile)

    /**
     * The key that keeps per-driver flags apart: the signed-in driver's id.
     */
    fun getUserKey(db: SQLiteDatabase): String? = getUserProfile(db)?.userId

    /**
     * Removes only the "userProfile" key. Values kept under other keys, such as avatar, currency
     * or language, stay.
     */
    fun clearUserInfo(db: SQLiteDatabase) = DaoStore.remove(db, "userProfile")

    /**
     * The profile in the legacy QUp.db file (table User, one JSON column "profile"), if any.
     */
    fun getLegacyProfile(db: android.database.sqlite.SQLiteDatabase): UserProfile? {
        // A missing User table, a failing query and an empty table all end here as null. use
        // closes the cursor in every case.
        val json = runCatching {
            db.rawQuery("SELECT profile FROM User LIMIT 1", null).use { if (it.moveToFirst()) it.getString(0) else null }
        }.getOrNull() ?: return null
        // JSON that Gson cannot turn into a UserProfile also gives null instead of throwing.
        return runCatching { DaoStore.gson.fromJson(json, UserProfile::class.java) }.getOrNull()
    }

    fun getAddress(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "address")

    fun getAvatar(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "avatar")

    /**
     * 0 when no count has been stored.
     */
    fun getContactCount(db: SQLiteDatabase): Int = DaoStore.read<Int>(db, "contactCount") ?: 0

    fun getCurrencies(db: SQLiteDatabase): List<Currency>? = DaoStore.read<List<Currency>>(db, "currencies")

    fun getCurrency(db: SQLiteDatabase): Currency? = DaoStore.read<Currency>(db, "currency")

    fun getEmail(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "email")

    /**
     * Reads only the "firstName" key. updateProfile puts firstName in the map under "profile", and
     * saveUserProfile puts it in the record under "userProfile", so neither of them changes what
     * this returns.
     */
    fun getFirstName(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "firstName")

    fun getLanguage(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "language")

    fun getLastName(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "lastName")

    fun getPhone(db: SQLiteDatabase): String? = DaoStore.read<String>(db, "phone")

    fun getProfileFields(db: SQLiteDatabase): List<ProfileField>? = DaoStore.read<List<ProfileField>>(db, "profileFields")

    fun getUserAttributes(db: SQLiteDatabase): HashMap<String, String>? = DaoStore.read<HashMap<String, String>>(db, "userAttributes")

    fun getUserSummary(db: SQLiteDatabase): UserSummary? = DaoStore.read<UserSummary>(db, "userSummary")

    /**
     * False until true is stored under "emailVerified". isProfileCompleted below follows the same
     * rule with "profileCompleted".
     */
    fun isEmailVerified(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "emailVerified") ?: false

    fun isProfileCompleted(db: SQLiteDatabase): Boolean = DaoStore.read<Boolean>(db, "profileCompleted") ?: false

    fun saveCurrencyList(db: SQLiteDatabase, list: List<Currency>?) { DaoStore.put(db, "currencies", list) }

    fun saveProfileFields(db: SQLiteDatabase, list: List<ProfileField>?) { DaoStore.put(db, "profileFields", list) }

    fun setAvatar(db: SQLiteDatabase, avatar: String) { DaoStore.put(db, "avatar", avatar) }

    fun setCurrency(db: SQLiteDatabase, currency: Currency) { DaoStore.put(db, "currency", currency) }

    fun setLanguage(db: SQLiteDatabase, language: String) { DaoStore.put(db, "language", language) }

    fun setSelectedIndex(db: SQLiteDatabase, index: Int?) { DaoStore.put(db, "selectedIndex", index) }

    fun setStatus(db: SQLiteDatabase, status: String) { DaoStore.put(db, "status", status) }

    /**
     * All six fields go in together as one map under "contact", null values included, so no single
     * field can be written on its own.
     */
    fun updateContact(db: SQLiteDatabase, name: String?, jobTitle: String?, homePhone: String?, birthday: String?, relativePhone: String?, address: String?) { DaoStore.put(db, "contact", mapOf("name" to name, "jobTitle" to jobTitle, "homePhone" to homePhone, "birthday" to birthday, "relativePhone" to relativePhone, "address" to address)) }

    fun updateEmail(db: SQLiteDatabase, email: String) { DaoStore.put(db, "email", email) }

    fun updatePassword(db: SQLiteDatabase, newPW: String) { DaoStore.put(db, "password", newPW) }

    /**
     * Stored as one map under "profile", a different key from "userProfile", so this call does not
     * change the login profile that getUserProfile returns.
     */
    fun updateProfile(db: SQLiteDatabase, firstName: String?, lastName: String?, gender: String?, birthday: String?, phone: PhoneFormat?, address: String?, authentication: String?, identity: Boolean?, license: Boolean?, denialReason: String?) { DaoStore.put(db, "profile", mapOf("firstName" to firstName, "lastName" to lastName, "gender" to gender, "birthday" to birthday, "phone" to phone, "address" to address, "authentication" to authentication, "identity" to identity, "license" to license, "denialReason" to denialReason)) }
}
