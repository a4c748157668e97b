package unnamed

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import org.json.JSONArray
import org.json.JSONObject

/**
 * The driver's bank account as the banking form fills it, and (companion) the builders of the
 * request bodies the main screens send. Coordinates always go as [longitude, latitude].
 */
class BankInfoRequest {
    var bankName: String? = null
    var accountName: String? = null
    var branchName: String? = null
    var routingNumber: String? = null
    var accountNumber: String? = null
    var sortCode: String? = null
    var swiftCode: String? = null
    var checkNumber: String? = null
    var ssn: String? = null
    var birthDay: String? = null
    var address: String? = null
    var city: String? = null
    var state: String? = null
    var zipCode: String? = null
    var driverIc: String? = null
    var phone: String? = null
    var email: String? = null
    var isBankAccountOwner: Boolean = false
    var beneficiaryIdic: String? = null
    /** 1-based relationship code of a beneficiary who is not the owner. */
    var relationship: Int = 0
    var relationshipOtherName: String? = null
    var payoutCountry: String? = null
    var payoutCurrency: String? = null
    var documentType: String? = null
    var documentNumber: String? = null
    var documentFileId: String? = null
    var documentFileIdBack: String? = null
    var addlDocumentFileId: String? = null
    var addlDocumentFileIdBack: String? = null
    /** Stripe bank token, when the fleet needs one. */
    var paymentToken: String? = null

    /** The account holder: the account name. */
    val accountHolder: String? get() = accountName

    companion object {
        private fun geo(longitude: Double, latitude: Double) = JSONArray().put(longitude).put(latitude)

        /** Body of updateBankProfile: the region and every filled field of the account. */
        fun toMap(region: Any?, request: BankInfoRequest): HashMap<String, Any> {
            val map = HashMap<String, Any>()
            region?.let { map["region"] = it }
            fun put(key: String, value: Any?) {
                if (value != null) map[key] = value
            }
            with(request) {
                put("bankName", bankName)
                put("accountName", accountName)
                put("branchName", branchName)
                put("routingNumber", routingNumber)
                put("accountNumber", accountNumber)
                put("sortCode", sortCode)
                put("swiftCode", swiftCode)
                put("checkNumber", checkNumber)
                put("ssn", ssn)
                put("birthDay", birthDay)
                put("address", address)
                put("city", city)
                put("state", state)
                put("zipCode", zipCode)
                put("driverIc", driverIc)
                put("phone", phone)
                put("email", email)
                put("isBankAccountOwner", isBankAccountOwner)
                if (!isBankAccountOwner) {
                    put("beneficiaryIDIC", beneficiaryIdic)
                    put("bankRelationship", relationship)
                    put("relationshipOtherName", relationshipOtherName)
                }
                put("verificationDocumentFront", documentFileId)
                put("verificationDocumentBack", documentFileIdBack)
                put("additionalDocumentFront", addlDocumentFileId)
                put("additionalDocumentBack", addlDocumentFileIdBack)
                put("legalToken", paymentToken)
            }
            return map
        }

        /** getListQueue: the queues of the fleet near the driver. */
        fun queueListQuery(fleetId: String, latitude: Double, longitude: Double): JSONObject =
            JSONObject().put("fleetId", fleetId).put("geo", geo(longitude, latitude))

        /** getPosition / leaveQueue: the queue, and the driver's place when known. */
        fun positionQuery(queueId: String?, location: Location?): JSONObject {
            val query = JSONObject().put("queueId", queueId ?: "")
            if (location != null) query.put("geo", geo(location.longitude, location.latitude))
            return query
        }

        /** joinQueue: the queue and the driver's place. */
        fun joinQueueQuery(queueId: String, latitude: Double, longitude: Double): JSONObject =
            JSONObject().put("queueId", queueId).put("geo", geo(longitude, latitude))

        /** Marketplace filter settings for the driver's vehicle type and place. */
        fun marketplaceQuery(vehicleTypeId: String, location: Location): HashMap<String, Any> =
            hashMapOf(
                "vehicleTypeId" to vehicleTypeId,
                "geo" to listOf(location.longitude, location.latitude)
            )

        /** The driver's trips between two day offsets, with reservations when they are on. */
        fun bookingQuery(start: Int, end: Int, isReservation: Boolean): JSONObject =
            JSONObject().put("from", start).put("to", end).put("isReservation", isReservation)

        /** Passenger locations (heat map) inside the visible map area at a zoom level. */
        fun paxLocationQuery(southWest: LatLng?, northEast: LatLng?, zoom: Int): HashMap<String, Any> {
            val query = HashMap<String, Any>()
            southWest?.let { query["southWest"] = listOf(it.longitude, it.latitude) }
            northEast?.let { query["northEast"] = listOf(it.longitude, it.latitude) }
            query["zoom"] = zoom
            return query
        }

        /** Today's earnings of the driver, in a currency. */
        fun earningQuery(fleetId: String, date: String, userId: String, currencyISO: String): HashMap<String, Any> =
            hashMapOf(
                "fleetId" to fleetId,
                "date" to date,
                "userId" to userId,
                "currencyISO" to currencyISO
            )

        /** The settlement report of a driver between two dates. */
        fun reportSettlementQuery(
            fleetId: String, startDate: String, endDate: String, driverId: String,
            currencyISO: String, statistics: Boolean
        ): HashMap<String, Any> = hashMapOf(
            "fleetId" to fleetId,
            "startDate" to startDate,
            "endDate" to endDate,
            "driverId" to driverId,
            "currencyISO" to currencyISO,
            "statistics" to statistics
        )

        /** sendMailApp: mail the receipt of a job to an address, in a language. */
        fun createMailReceipt(email: String, bookId: String, lang: Int): JSONObject =
            JSONObject().put("email", email).put("bookId", bookId).put("language", lang)
    }
}
