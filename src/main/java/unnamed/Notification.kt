package unnamed

import java.io.Serializable

/** An inbox notification. Two notifications with the same id are the same notification. */
class Notification : Serializable {
    var id: String? = null
    var subject: String? = null
    var createdDate: String? = null
    var read: Boolean = false
    /** The id as the inbox list gives it; a pushed message carries only [id]. */
    var _id: String? = null
        get() = field ?: id
    /** The inbox content to show; without its own, the content is looked up by the message's id. */
    var contentId: String? = null
        get() = field ?: id

    val isRead: Boolean
        get() = read

    override fun equals(other: Any?): Boolean = other is Notification && other.id == id

    override fun hashCode(): Int = id?.hashCode() ?: 0
}
