package unnamed

/** A preset top-up amount, in each currency. */
class TopUpValue {
    var values: List<CreditWallet>? = null
}
