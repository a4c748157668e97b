package unnamed

/** The reply to starting an intercity trip. */
class StartTripIntercityResponse
