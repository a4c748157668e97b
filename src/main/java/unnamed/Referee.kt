package unnamed

import java.io.Serializable

/**
 * A passenger who signed up with the driver's referral code; the first booking date is null until
 * the passenger has booked.
 */
class Referee : Serializable {
    var refereeName: String? = null
    var firstBookingDate: String? = null
}
