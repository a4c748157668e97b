package unnamed

import java.io.Serializable

/**
 * A driver action kept until the server has confirmed it: the socket event and its payload.
 */
class PendingOperation : Serializable {
    var event: String? = null
    var payload: String? = null
    var time: Long = 0L
}
