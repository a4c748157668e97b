package unnamed

/**
 * A stored payout bank account with the owner's details and the names of the identity documents
 * sent with it.
 */
class BankInfoDetails {
    var bankName: String? = null
    var bankNumber: String? = null
    var routingNumber: String? = null
    var accountName: String? = null
    var birthDay: String? = null
    var address: String? = null
    var city: String? = null
    var zipCode: String? = null
    var state: String? = null
    var sortCode: String? = null
    var ssn: String? = null
    var checkNumber: String? = null
    var legalToken: String? = null
    var verificationDocumentFront: String? = null
    var verificationDocumentBack: String? = null
    var additionalDocumentFront: String? = null
    var additionalDocumentBack: String? = null
    var driverIc: String? = null
    var email: String? = null
    var phone: String? = null
    var isBankAccountOwner: Boolean? = null
    var beneficiaryIDIC: String? = null
    var bankRelationship: Int? = null
    var relationshipOtherName: String? = null
}
