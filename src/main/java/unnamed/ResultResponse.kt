package unnamed

/** A generic result reply: its code. */
class ResultResponse {
    var returnCode: Int = 0
}
