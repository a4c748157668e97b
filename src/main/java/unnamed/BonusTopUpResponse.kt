package unnamed

/** The cash-wallet top-up bonus reply: a CashWalletInfo2. */
typealias BonusTopUpResponse = CashWalletInfo2
