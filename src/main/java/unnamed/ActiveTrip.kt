package unnamed

/** The vehicle the driver is currently working with, by id. */
class ActiveTrip {
    var vehicleId: String? = null
}
