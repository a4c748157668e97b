package unnamed

/** The cash-wallet top-up bonus information. */
class BonusTopUpResponse
