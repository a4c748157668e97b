package unnamed

/** Bus event: the trip has finished; its detail screen closes. */
class TripFinishEvent
