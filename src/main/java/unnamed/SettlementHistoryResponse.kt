package unnamed

/** A page of the driver's settlement history. */
class SettlementHistoryResponse {
    var returnCode: Int = 0
    var response: List<Settlement>? = null

    /** One settlement: when it was settled, how much, and a note. */
    class Settlement {
        var settledDate: String? = null
        var amount: Double = 0.0
        var note: String? = null
    }
}
