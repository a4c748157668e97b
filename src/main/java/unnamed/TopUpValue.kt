package unnamed

/** A preset top-up amount, in each currency. */
class TopUpValue {
    var values: List<CreditWallet>? = null

    /** In the server's reply: one entry per preset amount. */
    var response: List<TopUpValue>? = null
}
