package unnamed

/** A list of jobs from the server. */
class BooksResponse
