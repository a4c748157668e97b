package unnamed

/** Notes of a job. */
class NotesResponse
