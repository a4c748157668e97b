package unnamed

/** An item of the getListQueue reply (the repository names it an inbox item): a queue, IdNamePair. */
typealias InboxItem = IdNamePair
