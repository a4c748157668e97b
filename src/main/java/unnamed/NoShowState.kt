package unnamed

/** The no-show settings, as cached. */
class NoShowState
