package unnamed

/** Tax settings of the fleet. */
class TaxesResponse
