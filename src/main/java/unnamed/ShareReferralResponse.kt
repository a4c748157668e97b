package unnamed

/** The texts to share a referral code with (subject and body). */
class ShareReferralResponse {
    var socialMedia: SocialMedia? = null

    class SocialMedia {
        var sendReferralsCodeSubject: String? = null
        var sendReferralsCode: String? = null
    }
}
