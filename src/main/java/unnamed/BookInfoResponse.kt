package unnamed

/** Details of a job fetched by id. */
class BookInfoResponse
