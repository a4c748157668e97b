package unnamed

/** Special offers for the driver. */
class SpecialResponse
