package unnamed

/** The reply to arriving at a pickup or asking for the no-show countdown (1 = ok): how long to wait. */
class CountdownResponse {
    var returnCode: Int = 0
    var durationCountdownNoshow: Int? = null
}
