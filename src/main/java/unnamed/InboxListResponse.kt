package unnamed

/** A page of the driver's inbox. */
class InboxListResponse {
    /** The page's messages, newest first. */
    var list: List<Notification>? = null
}
