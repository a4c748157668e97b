package unnamed

/** Vehicle information. */
class VehicleInfoResponse
