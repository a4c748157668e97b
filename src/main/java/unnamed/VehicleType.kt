package unnamed

/** A vehicle type of the fleet. */
class VehicleType
