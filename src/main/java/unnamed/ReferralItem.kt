package unnamed

import java.io.Serializable

/**
 * One booking of a referred passenger in the referral earnings report, with what it earned the
 * driver.
 */
class ReferralItem : Serializable {
    var bookId: String? = null
    var completedTime: String? = null
    var customerName: String? = null
    var subTotalAfterPromotion: Double = 0.0
    var referralEarning: Double = 0.0
}
