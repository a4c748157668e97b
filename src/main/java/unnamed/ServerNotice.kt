package unnamed

import java.io.Serializable

/** Why the app sent the driver back to sign-in (duplicated account, kicked out by the server). */
class ServerNotice : Serializable {
    var msg: String? = null
}
