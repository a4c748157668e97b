package unnamed

/** The reply to editing the referral code; on failure code says why ("CodeAlreadyExists"...). */
class ReferralCodeResponse {
    var code: String? = null
}
