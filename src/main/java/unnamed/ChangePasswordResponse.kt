package unnamed

/** The reply to a password change ("1" = changed). */
class ChangePasswordResponse {
    var code: String? = null
}
