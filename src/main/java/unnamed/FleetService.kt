package unnamed

import org.json.JSONObject

/**
 * Builds the request bodies of the fleet's report, mail, password and vehicle calls.
 */
object FleetService {

    /**
     * Body of the ticket report (list-tickets-by-driver) for one page of a date range.
     */
    fun buildReportDetailQuery(
        fleetId: String, dispatch: String, startDate: String, endDate: String,
        paymentType: Int, offset: Int, limit: Int, currencyIso: String
    ): HashMap<String, Any> = hashMapOf(
        "fleetId" to fleetId,
        "dispatch" to dispatch,
        "fromDate" to startDate,
        "toDate" to endDate,
        "paymentType" to paymentType,
        "offset" to offset,
        "limit" to limit,
        "currencyISO" to currencyIso
    )

    /**
     * Body of sendMailApp: the report of a date range mailed to an address.
     */
    fun buildMailReportJson(email: String, startDate: String, endDate: String, isNow: Int, currency: String): JSONObject =
        JSONObject()
            .put("email", email)
            .put("fromDate", startDate)
            .put("toDate", endDate)
            .put("isNow", isNow)
            .put("currencyISO", currency)

    /**
     * Body of changePassword.
     */
    fun buildRequest(currentPassword: String, newPassword: String): JSONObject =
        JSONObject()
            .put("oldPassword", currentPassword)
            .put("newPassword", newPassword)

    /**
     * Body of getFleetInfo for a vehicle type (and corporate account, empty for none).
     */
    fun buildFleetInfoParams(fleetId: String, vehicleType: String, corporateId: String): JSONObject =
        JSONObject()
            .put("fleetId", fleetId)
            .put("vehicleType", vehicleType)
            .put("corporateId", corporateId)

    object BankInfoRequest {
        /**
         * Body of getTokenMapProvider: the given parameters as one JSON object.
         */
        fun buildMapTokenQuery(params: Map<String, Any?>): JSONObject {
            val query = JSONObject()
            for ((key, value) in params) query.put(key, value ?: JSONObject.NULL)
            return query
        }
    }
}
