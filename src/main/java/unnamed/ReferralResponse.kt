package unnamed

/** The driver's referral history: the referees and a summary of them. */
class ReferralResponse {
    var list: List<Referee>? = null
    var summary: ReferralSummary? = null

    class ReferralSummary {
        var total: Int? = null
        var size: Int? = null
        var activeReferees: Int? = null
        var totalEarning: List<ReferralPackage.CurrencyValue>? = null
    }
}
