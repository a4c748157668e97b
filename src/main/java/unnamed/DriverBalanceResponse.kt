package unnamed

/** The checkDriverBalance reply: the deposit check, a BalanceResponse. */
typealias DriverBalanceResponse = BalanceResponse
