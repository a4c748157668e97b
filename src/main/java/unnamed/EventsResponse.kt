package unnamed

/** Events the server lists for the driver. */
class EventsResponse
