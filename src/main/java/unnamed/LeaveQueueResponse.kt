package unnamed

/** The reply to leaving a queue (1 = left). */
class LeaveQueueResponse {
    var returnCode: Int = 0
}
