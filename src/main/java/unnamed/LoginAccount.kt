package unnamed

import java.io.Serializable

/**
 * The credentials the app signs in with, kept for the OAuth token request: a user name and
 * password (login type 1) or the phone and device token.
 */
class LoginAccount : Serializable {
    var userName: String? = null
    var password: String? = null
    var phoneFormat: PhoneFormat? = null
    var imei: String? = null
    var fleetId: String? = null
}
