package unnamed

/** The reply to starting a delivery job; minStartReservation is the earliest start time allowed. */
class JobStartResponse {
    var returnCode: Int = 0
    var minStartReservation: Long? = null
}
