package unnamed

/** The reply to updating a job's destination (updateBDestination). */
class DestinationResponse
