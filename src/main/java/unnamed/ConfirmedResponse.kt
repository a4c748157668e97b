package unnamed

/** The driver's confirmed trips (getMyTrips). */
class ConfirmedResponse
