package unnamed

/** A credit-wallet change notice from the server. */
class CreditWalletNotify {
    var id: String? = null
    var message: String? = null
}
