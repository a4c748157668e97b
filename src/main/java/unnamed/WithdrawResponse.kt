package unnamed

/** The reply to a withdrawal request. */
typealias WithdrawResponse = WithdrawResult
