package unnamed

/** The reply to an app token request. */
class TokenResponse
