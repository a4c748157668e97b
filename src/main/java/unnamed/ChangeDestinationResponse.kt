package unnamed

/** The reply to changing a job's destination. */
class ChangeDestinationResponse
