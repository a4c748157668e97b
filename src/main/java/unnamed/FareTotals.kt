package unnamed

import java.io.Serializable

/**
 * Totals block of a fare report page: sums over every ticket of the filter, and which optional fee
 * columns the fleet has switched on.
 */
class FareTotals : Serializable {
    var totalReceipts: Int = 0
    var fare: Double? = 0.0
    var partnerCommission: Double? = 0.0
    var promoAmount: Double? = 0.0
    var total: Double? = 0.0
    var subTotal: Double? = 0.0
    var tip: Double? = 0.0
    var tipAfterCompleted: Double? = 0.0
    var techFee: Double? = 0.0
    var tax: Double? = 0.0
    var airportSurcharge: Double? = 0.0
    var meetDriverFee: Double? = 0.0
    var tollFee: Double? = 0.0
    var ridePayment: Double? = 0.0
    var grossEarning: Double? = 0.0
    var netEarning: Double? = 0.0
    var transactionFee: Double? = 0.0
    var driverDeduction: Double? = 0.0
    var totalEarning: Double? = null
    var techFeeActive: Boolean = false
    var taxActive: Boolean = false
    var airportActive: Boolean = false
    var meetDriverActive: Boolean = false
    var tipActive: Boolean = false
    var tollFeeActive: Boolean = false
}
