package unnamed

/** A summary of the signed-in user, as cached. */
class UserSummary
