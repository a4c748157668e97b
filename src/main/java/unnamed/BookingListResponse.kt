package unnamed

/** A page of open marketplace jobs. */
class BookingListResponse
