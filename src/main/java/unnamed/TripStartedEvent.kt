package unnamed

/** Bus event: a reserved trip was started and the driver moves on to the active trip. */
class TripStartedEvent
