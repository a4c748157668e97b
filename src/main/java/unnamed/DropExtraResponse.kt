package unnamed

/** The reply to dropping at an extra destination: its code. */
class DropExtraResponse {
    var code: Int? = null
}
