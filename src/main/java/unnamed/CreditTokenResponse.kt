package unnamed

/** The reply to saving a card token (createCreditToken). */
class CreditTokenResponse
