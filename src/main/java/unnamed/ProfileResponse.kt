package unnamed

/** The reply to editing the profile. */
typealias ProfileResponse = ApiEvents
