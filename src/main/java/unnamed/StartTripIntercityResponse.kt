package unnamed

/** The startTripIntercity reply: the code and, on failure, the error, a ConfirmedBook. */
typealias StartTripIntercityResponse = ConfirmedBook
