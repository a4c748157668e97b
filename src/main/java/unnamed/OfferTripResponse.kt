package unnamed

/** The offerTrip reply: an OfferResponse. */
typealias OfferTripResponse = OfferResponse
