package unnamed

/** The result of verifying a face-mask photo. */
class VerifyFaceMaskResponse
