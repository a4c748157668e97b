package unnamed

/** A queue as the getListQueue reply names it: an IdNamePair (id and name). */
typealias QueueModel = IdNamePair
