package unnamed

/** The reply to setting the vehicle. */
class VehicleResponse
