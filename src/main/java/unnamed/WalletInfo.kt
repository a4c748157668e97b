package unnamed

/** The driver's wallet balances. */
class WalletInfo
