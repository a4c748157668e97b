package unnamed

/**
 * The fleet / vehicle settings the driver works under (getFleetInfo): the vehicle type and
 * whether the destination may be edited during a trip.
 */
class VehicleInfo {
    var vehicleType: String? = null
    var plateNumber: String? = null
    var editDestination: Boolean = false
}
