package unnamed

/** A wallet balance change pushed by the server. */
class WalletBalanceResponse {
    var walletType: String? = null
    var currencyISO: String? = null
    var amount: Double = 0.0
}
