package unnamed

/** Bus event: the job shown on a detail screen got a (new) id. */
class BookIdEvent(val bookId: String?)
