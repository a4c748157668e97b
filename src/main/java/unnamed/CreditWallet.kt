package unnamed

import java.io.Serializable

/** An amount in a currency (a wallet balance, a limit, a price per seat). */
class CreditWallet : Serializable {
    var currencyISO: String? = null
    var value: Double = 0.0
}
