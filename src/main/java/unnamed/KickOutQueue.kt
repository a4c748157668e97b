package unnamed

import java.io.Serializable

/**
 * Bus event / notification extra: the driver was kicked out of the queue. showToast says whether
 * the app was in the foreground when it happened.
 */
class KickOutQueue : Serializable {
    var showToast: Boolean = false
}
