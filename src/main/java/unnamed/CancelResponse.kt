package unnamed

/** The reply to cancelling an intercity trip (code 1 = cancelled). */
class CancelResponse {
    var code: Int? = null
}
