package unnamed

/** A page of the driver's cash-wallet transactions. */
class TransactionHistoryResponse {
    var list: List<TransactionItem>? = null

    /**
     * One transaction: its type ("payout", "bankAccount", "promo"...), date, amount and, by type,
     * the reason, the receiving bank account or the job it came from.
     */
    class TransactionItem {
        var type: String? = null
        var date: String? = null
        var amount: Double = 0.0
        var currencyISO: String? = null
        var reason: String? = null
        var receiverAccount: String? = null
        var bookId: String? = null
    }
}
