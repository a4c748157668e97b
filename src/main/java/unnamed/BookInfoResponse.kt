package unnamed

/** Details of a job fetched by id. */
class BookInfoResponse {
    var returnCode: Int = 0
    var response: Book? = null
}
