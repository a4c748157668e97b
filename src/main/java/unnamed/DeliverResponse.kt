package unnamed

/** The reply to collecting or delivering a delivery stop (1 = done). */
class DeliverResponse {
    var returnCode: Int = 0
}
