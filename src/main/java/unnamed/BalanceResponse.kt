package unnamed

/**
 * The driver's deposit check: code true when the balance is enough; otherwise errorCode (1 cash
 * run out, else low balance) and the deposit required in each currency.
 */
class BalanceResponse {
    var code: Boolean? = null
    var errorCode: Int? = null
    var zoneCurrencyISO: String? = null
    var driverDeposit: DriverDeposit? = null

    class DriverDeposit {
        var valueByCurrencies: List<CreditWallet>? = null
    }
}
