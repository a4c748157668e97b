package unnamed

/** How many inbox items are unread. */
class InboxUnreadResponse {
    var unread: Int = 0
}
