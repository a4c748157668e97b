package unnamed

import java.io.Serializable

/**
 * A server answer of general form: the login acknowledgement (returnCode, msg, forced-update
 * packageId and whatIsNew) and the remote config file (reset, domain).
 */
class ServerResponse : Serializable {
    var returnCode: Int = 0
    var msg: String? = null
    var packageId: String? = null
    var whatIsNew: ArrayList<String>? = null
    var reset: Boolean = false
    var domain: Config? = null
    /** The signed-in driver, in a login acknowledgement. */
    var response: UserProfile? = null

    /**
     * Told the outcome of a socket login; both callbacks do nothing unless overridden.
     */
    interface TripListener {
        fun onLogin(response: ServerResponse) {}
        fun onError(error: Throwable) {}
    }
}
