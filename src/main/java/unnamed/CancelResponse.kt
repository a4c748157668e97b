package unnamed

/** The reply to cancelling an intercity trip. */
class CancelResponse
