package unnamed

import android.content.Context
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

/**
 * The signed-in driver as stored after login: fleet, user id, name and contact details, the
 * picture and company shown on the referral QR, and the personal details the bank form starts
 * from.
 */
class UserProfile {
    var fleetId: String? = null
    var userId: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var email: String? = null
    @SerializedName("phone")
    var phoneFormat: PhoneFormat? = null
    var avatar: String? = null
    var companyName: String? = null
    var drvId: String? = null
    var dateOfBirth: String? = null
    var bankAddress: String? = null
    var bankCity: String? = null
    var bankState: String? = null
    var bankZip: String? = null
    var language: String? = null
    /** In a login answer: the fleet's settings and the driver's vehicle, currencies and cards. */
    var settings: AppSettings? = null
    var vehicle: ActiveTrip? = null
    var currencyISO: String? = null
    var currencies: ArrayList<Currency>? = null
    var referralCode: String? = null
    var referralEdited: Boolean = false
    /** How far the fleet's review of the driver's profile is: "completed", "inProgress", "inComplete". */
    var profileStatus: String? = null
    var isOnline: Boolean = false
    /** In a login answer: the driver's trips in progress, as the server holds them. */
    var activeBooks: ArrayList<Book>? = null

    /**
     * The socket login payload that signs this stored driver in again: fleet and user, the phone
     * when the driver is the original (only) user of the device, and the app version.
     */
    @Throws(JSONException::class)
    fun getUserLogin(isOriginalUser: Boolean, context: Context): JSONObject {
        val queries = JSONObject()
        queries.put("fleetId", fleetId)
        queries.put("userId", userId)
        if (isOriginalUser) phoneFormat?.let { queries.put("phone", JSONObject().put("number", it.number).put("country", it.country)) }
        queries.put("platform", "android")
        queries.put("appVersion", context.packageManager.getPackageInfo(context.packageName, 0).versionName)
        return queries
    }
}
