package unnamed

/** The getMyTrips reply: the driver's trips, a TripsResponse. */
typealias ConfirmedResponse = TripsResponse
