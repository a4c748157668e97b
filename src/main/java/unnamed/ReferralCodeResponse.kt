package unnamed

/**
 * The reply to editing the referral code: the code (200 = saved) and, on failure, why
 * ("CodeAlreadyExists"...).
 */
class ReferralCodeResponse {
    var returnCode: Int = 0
    var code: String? = null
}
