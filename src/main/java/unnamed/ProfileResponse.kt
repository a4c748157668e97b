package unnamed

/** The reply to editing the profile. */
class ProfileResponse
