package unnamed

/** The reply to joining a queue (socket). */
class JoinQueueResponse
