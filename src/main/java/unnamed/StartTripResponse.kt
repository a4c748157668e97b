package unnamed

/** The reply to starting a trip. */
class StartTripResponse
