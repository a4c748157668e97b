/*
 * Shows inbox notifications as rows of subject and date; unread rows are bold and show a dot. A
 * row whose notification is in the selected list is set activated. The adapter keeps its own
 * copies of the items and the selection, which setItems and setSelectedItems replace and redraw.
 * remove drops a notification from both copies without redrawing. Both lists compare notifications
 * by id only.
 */
package unnamed

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R

/**
 * Inbox rows: subject and date, bold while unread; selected rows (for deleting) are highlighted.
 */
class NotificationAdapter(private val is24Hour: Boolean) :
    RecyclerView.Adapter<NotificationAdapter.NotificationHolder>() {

    private val items = ArrayList<Notification>()
    private val selected = ArrayList<Notification>()

    fun setItems(list: List<Notification>) {
        // Given its own backing list, clear() would empty the source before addAll copied it, so
        // the method returns instead.
        if (list === items) return
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun setSelectedItems(list: List<Notification>) {
        selected.clear()
        selected.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * No notify call is made here, so the caller must notify the adapter for the row to leave the
     * screen.
     */
    fun remove(notification: Notification) {
        items.remove(notification)
        selected.remove(notification)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        NotificationHolder(LayoutInflater.from(parent.context).inflate(R.layout.notification_item, parent, false))

    override fun onBindViewHolder(holder: NotificationHolder, position: Int) {
        val notification = items[position]
        holder.title.text = notification.subject ?: ""
        holder.title.setTypeface(null, if (notification.read) Typeface.NORMAL else Typeface.BOLD)
        val date = notification.createdDate
        holder.date.text = if (date.isNullOrEmpty()) "" else DateUtils.format(date, is24Hour)
        // contains matches by id, so a selected copy of a notification still highlights its row.
        holder.itemView.isActivated = selected.contains(notification)
        // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows line up.
        holder.unread.visibility = if (notification.read) View.INVISIBLE else View.VISIBLE
    }

    class NotificationHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tvNotificationTitle)
        val date: TextView = view.findViewById(R.id.tvNotificationDate)
        val unread: View = view.findViewById(R.id.vNotificationUnread)
    }
}
