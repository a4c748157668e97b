package unnamed

/** The reply to saving a card token (createCreditToken). */
typealias CreditTokenResponse = ApiResponse3
