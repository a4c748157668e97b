package unnamed

/** The fields the fleet requires. */
typealias RequiredFieldsResponse = BankInfoResponse
