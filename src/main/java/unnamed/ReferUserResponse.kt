package unnamed

/** The reply to referring a user. */
class ReferUserResponse
