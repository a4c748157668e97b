package unnamed

/** Bus event: the number of unread inbox items changed. */
class BadgeCountEvent(val count: Int)
