package unnamed

import java.io.Serializable

/**
 * The query of a referral earnings report: whose code, the date range ("yyyy-MM-dd HH:mm:ss"),
 * the page (start offset and number of rows) and the currency. It travels to the detail screen in
 * the intent, and the detail screen moves its page window as the list scrolls.
 */
class ReferralReport(
    val fleetId: String?,
    val referralCode: String?,
    val fromDate: String,
    val toDate: String,
    var start: Int,
    var number: Int,
    val currency: String?
) : Serializable {

    /** The report query as the report server takes it. */
    fun toParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params["fleetId"] = fleetId ?: ""
        params["referralCode"] = referralCode ?: ""
        params["fromDate"] = fromDate
        params["toDate"] = toDate
        params["start"] = start
        params["number"] = number
        params["currency"] = currency ?: ""
        return params
    }
}
