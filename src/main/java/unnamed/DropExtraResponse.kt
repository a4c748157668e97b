package unnamed

/** The reply to dropping at an extra destination. */
class DropExtraResponse
