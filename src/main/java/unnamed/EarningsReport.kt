package unnamed

import java.io.Serializable

/**
 * One earnings report as the report server sends it: counts and amounts are strings, and an
 * absent amount is null.
 */
data class EarningsReport(
    val totalRides: String? = null,
    val ridePayments: String? = null,
    val tip: String? = null,
    val tipAfterCompleted: String? = null,
    val grossEarning: String? = null,
    val netEarning: String? = null,
    val totalEarning: String? = null,
    val totalCash: String? = null,
    val transactionFee: String? = null,
    val driverDeduction: String? = null,
    val referralEarning: String? = null
) : Serializable
