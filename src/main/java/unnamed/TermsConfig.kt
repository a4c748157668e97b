package unnamed

/** The terms the driver accepted, as cached. */
class TermsConfig
