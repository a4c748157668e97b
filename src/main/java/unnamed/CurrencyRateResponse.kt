package unnamed

/** Exchange rates between the fleet's currencies. */
class CurrencyRateResponse
