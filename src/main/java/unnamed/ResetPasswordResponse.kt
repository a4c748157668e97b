package unnamed

/** The reply to a password reset request. */
class ResetPasswordResponse {
    var returnCode: Int = 0
}
