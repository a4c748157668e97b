package unnamed

/** The cash-wallet history reply: a page of transactions, a TransactionHistoryResponse. */
typealias CashWalletHistory = TransactionHistoryResponse
