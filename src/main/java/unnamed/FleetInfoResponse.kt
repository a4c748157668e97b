package unnamed

/** Fleet information. */
class FleetInfoResponse
