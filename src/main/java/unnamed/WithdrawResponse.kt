package unnamed

/** The reply to a withdrawal request. */
class WithdrawResponse
