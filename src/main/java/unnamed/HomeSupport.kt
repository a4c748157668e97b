package unnamed

import android.Manifest
import android.app.Activity
import android.os.Build
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import javax.inject.Inject

/** The driver's queue or duty state changed; the home screen reads it again. */
class DriverStatusEvent

/** The driver was removed from the queue: the kick-out push as BookStorage posts it. */
typealias KickOutQueueEvent = KickOutQueue

/** A request to join a queue that arrived while the home screen was not showing. */
class QueueRequestEvent @Inject constructor() {
    /** 1 joins the queue at once, 2 asks first. */
    var action: Int = 0
    lateinit var model: EnterQueue
}

/**
 * The location permissions the home screen needs to work (fine location, and background
 * location from Android 10).
 */
object PermissionHelper {

    private fun required(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    fun isGranted(activity: Activity): Boolean = required().all { AppUtils.hasPermission(activity, it) }

    fun request(activity: Activity) {
        val missing = required().filter { !AppUtils.hasPermission(activity, it) }
        val ask = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Manifest.permission.ACCESS_FINE_LOCATION in missing)
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION) else missing
        ActivityCompat.requestPermissions(activity, ask.toTypedArray(), REQUEST_CODE)
    }

    const val REQUEST_CODE = 1108
}

/**
 * A server message about the driver's balance: its text (links open through [onLink]) and an OK
 * button that runs [onAction].
 */
class NotificationDialog(
    private val activity: Activity,
    private val item: KeyValueItem,
    private val message: String,
    private val onLink: (String) -> Unit,
    private val onAction: () -> Unit
) {
    fun show() {
        if (activity.isFinishing) return
        val text = TextView(activity)
        val padding = (16 * activity.resources.displayMetrics.density).toInt()
        text.setPadding(padding, padding, padding, padding)
        text.text = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT)
        text.movementMethod = LinkMovementMethod.getInstance()
        val links = Regex("https?://[^\\s\"'<>]+").findAll(message).map { it.value }.toList()
        val builder = AlertDialog.Builder(activity)
            .setView(text)
            .setPositiveButton(R.string.ok) { d, _ ->
                d.dismiss()
                onAction()
            }
            .setNegativeButton(R.string.close, null)
        if (links.isNotEmpty()) {
            builder.setNeutralButton(R.string.sm_open_link) { d, _ ->
                d.dismiss()
                onLink(links.first())
            }
        }
        builder.show()
    }
}

/** The queues near the driver; a tap picks one to join. */
class QueueAdapter(
    private val queues: List<IdNamePair>,
    private val onClick: (IdNamePair) -> Unit
) : RecyclerView.Adapter<QueueAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvQueueName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.queue_item, parent, false))

    override fun getItemCount() = queues.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val queue = queues[position]
        holder.name.text = queue.name
        holder.itemView.setOnClickListener { onClick(queue) }
    }
}
