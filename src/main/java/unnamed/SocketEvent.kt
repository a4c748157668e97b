package unnamed

/**
 * A connection event posted on the bus for the screens: "error" (code -1 = cannot connect),
 * "reconnecting", "reconnect" (code 3 = duplicated account, 7 = forced update, 10 = server
 * message), "duplicatedAccount", "doAnything" and "location" (code -2 = mock-location warning).
 */
class SocketEvent @JvmOverloads constructor(
    val type: String,
    val code: Int = 0,
    val data: Any? = null
)
