package unnamed

/** Bus event: a group-dispatch offer arrived for this job. */
class GroupDispatchEvent(val bookId: String)
