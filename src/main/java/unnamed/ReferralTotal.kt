package unnamed

import java.io.Serializable

/**
 * Totals of the referral earnings report: number of bookings and the summed amounts.
 */
class ReferralTotal : Serializable {
    var size: Int = 0
    var subTotalAfterPromotion: Double = 0.0
    var referralEarning: Double = 0.0
}
