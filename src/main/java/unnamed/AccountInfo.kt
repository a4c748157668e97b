package unnamed

import java.io.Serializable

/**
 * The driver's credit wallet: its balance and the smallest and largest top-up allowed. Passed to
 * the top-up and wallet screens as an intent extra.
 */
class AccountInfo : Serializable {
    var creditWallet: CreditWallet? = null
    var minimum: CreditWallet? = null
    var maximum: CreditWallet? = null
}
