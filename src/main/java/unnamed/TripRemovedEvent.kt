package unnamed

/** Bus event: a job was removed from the driver's trips. */
class TripRemovedEvent
