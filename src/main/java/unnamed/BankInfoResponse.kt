package unnamed

/** The bank-account form settings of the fleet: which fields it shows, requires or hides. */
class BankInfoResponse {
    var returnCode: Int = 0
    var response: BankConfig? = null

    /**
     * A field flag that is true is required; the hide* flags hide a field that is not required.
     * bankInfo lists the banks the branch field may name.
     */
    class BankConfig {
        var useIBAN: Boolean? = null
        var useSortCode: Boolean = false
        var legalToken: Boolean = false
        var showRelationship: Boolean = false
        var bankName: Boolean = false
        var hideBankName: Boolean = false
        var accountName: Boolean = false
        var bankNumber: Boolean = false
        var routingNumber: Boolean = false
        var sortCode: Boolean = false
        var checkNumber: Boolean = false
        var hideCheckNumber: Boolean = false
        var ssn: Boolean = false
        var hideSsn: Boolean = false
        var birthDay: Boolean = false
        var address: Boolean = false
        var city: Boolean = false
        var state: Boolean = false
        var zipCode: Boolean = false
        var driverIc: Boolean = false
        var phone: Boolean = false
        var email: Boolean = false
        var verificationDocument: Boolean = false
        var hideVerificationDocument: Boolean = false
        var additionalDocument: Boolean = false
        var bankInfo: List<Bank>? = null
    }

    /** A bank the fleet supports. */
    class Bank {
        var bankName: String? = null
        var bankCode: String? = null
    }
}
