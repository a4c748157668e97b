package unnamed

import java.io.Serializable

/** An inbox notification. Two notifications with the same id are the same notification. */
class Notification : Serializable {
    var id: String? = null
    var subject: String? = null
    var createdDate: String? = null
    var read: Boolean = false

    override fun equals(other: Any?): Boolean = other is Notification && other.id == id

    override fun hashCode(): Int = id?.hashCode() ?: 0
}
