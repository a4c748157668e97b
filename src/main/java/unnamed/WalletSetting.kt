package unnamed

/** The wallet settings, as cached. */
class WalletSetting
