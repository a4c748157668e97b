package unnamed

/** The reply to changing a job's destination (updateBDestination; 1 = accepted). */
class DestinationResponse {
    var returnCode: Int = 0
}
