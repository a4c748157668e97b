package unnamed

/**
 * One entry of the credit wallet's history. type is one of TransactionHistoryAdapter's TYPE_*
 * values; amount is negative for money taken out.
 */
class Transaction {
    var dateAndTime: String? = null
    var type: Int = -1
    var reason: String? = null
    var channelLog: String? = null
    var bookingId: String? = null
    var walletName: String? = null
    var currency: String? = null
    var amount: Double = 0.0
}
