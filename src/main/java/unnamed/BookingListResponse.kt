package unnamed

/** A page of open marketplace jobs. */
class BookingListResponse {
    var returnCode: Int = 0
    var list: List<Book>? = null
}
