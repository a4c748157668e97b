package unnamed

/** The driver's balance. */
class DriverBalanceResponse
