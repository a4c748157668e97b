package unnamed

/** A generic result reply. */
class ResultResponse
