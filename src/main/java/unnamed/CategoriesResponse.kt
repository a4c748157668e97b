package unnamed

/** Categories the server lists for a report. */
class CategoriesResponse
