package unnamed

import java.io.Serializable

/**
 * A button of a server message dialog: its text, colours and the deep link it opens.
 */
class ActionButton : Serializable {
    var text: String? = null
    var backgroundColor: String? = null
    var textColor: String? = null
    var deeplink: String? = null
}
