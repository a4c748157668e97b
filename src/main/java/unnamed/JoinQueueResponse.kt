package unnamed

/** The joinQueue reply: the join result, a StatusInfo. */
typealias JoinQueueResponse = StatusInfo
