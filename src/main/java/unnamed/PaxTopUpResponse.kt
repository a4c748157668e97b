package unnamed

/** The reply to topping up a passenger's wallet. */
class PaxTopUpResponse {
    var returnCode: Int = 0
}
