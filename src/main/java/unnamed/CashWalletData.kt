package unnamed

import java.io.Serializable

/**
 * The driver's wallets as the wallet info call returns them: the credit wallet, the cash wallet
 * and the bank account payouts go to.
 */
class CashWalletData : Serializable {
    var response: Response? = null

    class Response : Serializable {
        var creditWallet: AccountInfo? = null
        var cashWallet: CashWallet? = null
        var bankAccount: BankAccount? = null
    }

    class BankAccount : Serializable {
        var isVerified: Boolean? = null
        var accountName: String? = null
        var bankNumber: String? = null
    }
}
