package unnamed

/** The wallet info under the name the top-up screen's module reads it by: an AccountInfo. */
typealias CreditWalletBalance = AccountInfo
