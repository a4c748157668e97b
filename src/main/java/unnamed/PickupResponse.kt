package unnamed

/** The reply to picking up the passenger (1 = ok). */
class PickupResponse {
    var returnCode: Int = 0
}
