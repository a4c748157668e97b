package unnamed

/** The fleet's referral programme for drivers: whether it runs. */
class ReferralInfo {
    var isActive: Boolean? = null
}
