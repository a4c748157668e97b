package unnamed

/** The fleet the driver belongs to. */
class FleetResponse
