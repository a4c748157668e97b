package unnamed

/**
 * The fleet's cash-wallet transfer settings: whether the wallet is on, and whether cash may go to
 * the credit wallet or to the bank.
 */
open class TransferConfig {
    var enable: Boolean? = null
    var cashToCredit: Option? = null
    var cashToBank: Option? = null

    class Option {
        var enable: Boolean = false
    }
}
