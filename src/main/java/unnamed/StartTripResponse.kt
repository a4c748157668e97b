package unnamed

/** The reply to starting a trip. */
typealias StartTripResponse = JobStartResponse
