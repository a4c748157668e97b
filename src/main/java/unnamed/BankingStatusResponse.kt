package unnamed

/** The reply to checking the driver's Stripe ACH banking token. */
class BankingStatusResponse
