package unnamed

/** The countdown before a no-show may be reported. */
class CountdownResponse
