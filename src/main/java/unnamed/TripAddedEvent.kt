package unnamed

/** Bus event: a job was added to the driver's trips. */
class TripAddedEvent(val book: Book)
