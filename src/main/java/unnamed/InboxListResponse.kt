package unnamed

/** A page of the driver's inbox. */
class InboxListResponse
