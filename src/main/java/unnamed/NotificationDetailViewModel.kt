package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

/**
 * One inbox message: its content, marking it read and deleting it.
 */
class NotificationDetailViewModel @Inject constructor() : AppViewModel() {
    /** Fires once a delete went through. */
    val deleteRequests = LiveData2<Any>()
    /** The deleted notification, or null when there was none to delete (the screen then closes). */
    val notificationUpdates = LiveData2<Notification?>()
    /** The message content, or null when it could not be loaded. */
    val contentUpdates = LiveData2<InboxMessage?>()
    val serverUnavailable = LiveData2<Boolean>()
    /** The server's unread count after a read, which the screen posts to the badges. */
    val unreadUpdates = LiveData2<Int>()

    /** Unread inbox messages of the driver, kept with the driver's data. */
    val unreadCount: Int
        get() = repository.getUnreadCount()

    val use24HourFormat: Boolean
        get() = repository.is24HourFormat()

    fun loadContent(contentId: String?) {
        if (contentId.isNullOrEmpty()) {
            contentUpdates.value = null
            return
        }
        ViewUtils.launch(viewModelScope, { repository.getInboxDetail(contentId) }, {
            contentUpdates.value = it
        }, onError = {
            serverUnavailable.value = true
            clearError()
        })
    }

    fun markAsRead(notification: Notification) {
        val id = notification.id ?: return
        // The list may have marked it already: the server's count is kept, not a decrement.
        ViewUtils.launch(viewModelScope, { repository.readInbox(JSONObject().put("id", id)); repository.refreshUnread().unread }, {
            notification.read = true
            unreadUpdates.value = it
        }, onError = { clearError() })
    }

    fun delete(notification: Notification?, contentId: String?) {
        val id = notification?.id ?: contentId
        if (id.isNullOrEmpty()) {
            notificationUpdates.value = null
            return
        }
        val data = JSONObject().put("ids", JSONArray(listOf(id)))
        ViewUtils.launch(viewModelScope, { repository.deleteListInbox(data) }, {
            if (notification != null && !notification.read && unreadCount > 0) repository.updateUnread(unreadCount - 1)
            deleteRequests.value = id
            notificationUpdates.value = notification
        }, onError = {
            serverUnavailable.value = true
            clearError()
        })
    }
}
