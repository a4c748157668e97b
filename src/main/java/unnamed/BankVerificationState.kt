package unnamed

/**
 * The driver's payout bank account as the server holds it, and whether it has been verified.
 */
class BankVerificationState {
    var response: Response? = null

    class Response {
        var bankInfo: BankInfoDetails? = null
        var isVerified: Boolean? = null
    }
}
