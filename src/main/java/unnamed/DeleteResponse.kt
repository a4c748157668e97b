package unnamed

/** The reply to deleting saved cards. */
class DeleteResponse {
    var returnCode: Int = 0
}
