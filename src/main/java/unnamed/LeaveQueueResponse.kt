package unnamed

/** The reply to leaving a queue. */
class LeaveQueueResponse
