package unnamed

/** The vehicle the driver is currently working with: its id, type and plate. */
class ActiveTrip {
    var vehicleId: String? = null
    var vehicleType: String? = null
    var plateNumber: String? = null
}
