package unnamed

/** The reply to accepting a job. */
class BookResponse {
    var returnCode: Int = 0
}
