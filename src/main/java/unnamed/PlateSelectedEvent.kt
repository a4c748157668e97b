package unnamed

/** Bus event: the driver picked a licence plate (vehicle). */
class PlateSelectedEvent
