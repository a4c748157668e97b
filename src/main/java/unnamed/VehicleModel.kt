package unnamed

/** The driver's vehicle model, as cached. */
class VehicleModel
