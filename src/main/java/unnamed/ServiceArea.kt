package unnamed

/** A service area of the fleet. */
class ServiceArea
