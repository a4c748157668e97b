package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

/**
 * The driver's inbox: pages of notifications, marking one read and deleting a selection.
 */
class NotificationViewModel @Inject constructor() : AppViewModel() {
    private val notifications = LiveData2<List<Notification>?>()
    /** The server's unread count after a read, which the screen posts to the badges. */
    val unreadUpdates = LiveData2<Int>()

    fun getNotifications(): LiveData2<List<Notification>?> = notifications

    /** Unread inbox messages of the driver, kept with the driver's data. */
    fun getUnreadCount(): Int = repository.getUnreadCount()

    /** Whether list dates use the 24-hour clock. */
    fun getAdapterFlag(): Boolean = repository.is24HourFormat()

    fun loadNotifications(offset: Int, limit: Int) {
        val headers = repository.headers
        val params = HashMap<String, Any>()
        params["fleetId"] = headers["fleetId"] ?: ""
        params["userId"] = headers["userId"] ?: ""
        params["offset"] = offset
        params["limit"] = limit
        ViewUtils.launch(viewModelScope, { repository.getListInbox(params) }, {
            notifications.value = it.list.orEmpty()
        }, onError = {
            // A null list tells the screen the inbox could not be loaded.
            notifications.value = null
            clearError()
        })
    }

    fun markAsRead(id: String?) {
        if (id.isNullOrEmpty()) return
        val data = JSONObject().put("id", id)
        // The detail screen marks it too: the server's count is kept, not a decrement.
        ViewUtils.launch(viewModelScope, { repository.readInbox(data); repository.refreshUnread().unread }, {
            unreadUpdates.value = it
        }, onError = { clearError() })
    }

    fun deleteNotifications(ids: ArrayList<String>) {
        if (ids.isEmpty()) return
        val data = JSONObject().put("ids", JSONArray(ids))
        ViewUtils.launch(viewModelScope, { repository.deleteListInbox(data) }, {}, onError = { clearError() })
    }
}
