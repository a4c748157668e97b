package unnamed

/** A page of the referral earnings report. */
class ReferralReportResponse {
    var returnCode: Int = 0
    var response: ResponseData? = null

    class ResponseData {
        var ticket: List<ReferralItem>? = null
        var total: ReferralTotal? = null
    }
}
