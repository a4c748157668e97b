package unnamed

/**
 * A message the profile web page sends to the app ({"data": "close"} or
 * {"data": "profileCompleted"}).
 */
class JsMessage {
    private val data: String? = null

    fun getData(): String? = data
}
