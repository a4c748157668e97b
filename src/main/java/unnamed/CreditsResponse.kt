package unnamed

/** The driver's credits. */
class CreditsResponse
