package unnamed

/** The history of the driver's cash wallet. */
class CashWalletHistory
