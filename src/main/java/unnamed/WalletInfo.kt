package unnamed

/** The get_wallet_info reply: the driver's wallets, a CashWalletData. */
typealias WalletInfo = CashWalletData
