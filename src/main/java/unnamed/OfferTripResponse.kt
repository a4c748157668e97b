package unnamed

/** The reply to offering an intercity trip. */
class OfferTripResponse
