package unnamed

/** The currency settings of the fleet, as cached. */
class CurrencyInfo
