package unnamed

/** The vehicle settings, as cached. */
class VehicleConfig
