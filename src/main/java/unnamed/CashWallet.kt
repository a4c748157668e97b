package unnamed

import java.io.Serializable

/**
 * The driver's cash wallet: its balance, and whether and from what amount it can be transferred to
 * a bank account or to the credit wallet.
 */
class CashWallet : Serializable {
    var cashWallet: CashWalletBalance? = null
    var bankTransfer: BankTransfer? = null
    var creditTransfer: CreditTransfer? = null

    class CashWalletBalance : Serializable {
        var currencyISO: String? = null
        var availableBalance: Double? = null
        /** Money received but not yet available. */
        var pendingBalance: Double? = null
    }

    class BankTransfer : Serializable {
        var enableWithdrawToBank: Boolean? = null
        var minimum: CreditWallet? = null
    }

    class CreditTransfer : Serializable {
        var enableWithdrawToCredit: Boolean? = null
        var minimum: CreditWallet? = null
    }
}
