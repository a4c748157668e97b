package unnamed

/** The reply to a withdrawal / transfer; on 489 and 490 the daily limit that was hit. */
class WithdrawResult {
    var returnCode: Int = 0
    var response: Limit? = null

    class Limit {
        var currencyISO: String? = null
        var maxPerDay: Double? = null
    }
}
