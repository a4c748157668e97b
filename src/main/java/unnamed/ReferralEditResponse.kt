package unnamed

/** The reply to marking the referral code as edited. */
class ReferralEditResponse
