package unnamed

/** The reply to a message request. */
class MessageResponse
