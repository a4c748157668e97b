package unnamed

import java.io.Serializable

/**
 * A server-defined message by key (popups, balance warnings): its id, key and text. A popup's key
 * names what its OK button opens.
 */
class KeyValueItem : Serializable {
    var id: String? = null
    var key: String? = null
    var message: String? = null
}
