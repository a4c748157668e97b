package unnamed

/** An inbox entry. */
typealias InboxBook = InboxItem
