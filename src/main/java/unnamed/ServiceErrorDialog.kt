package unnamed

import android.app.Activity
import android.util.Patterns
import androidx.appcompat.app.AlertDialog
import com.mivitra.coastcabdriver.R

/**
 * A server-configured error message ([item], already filled in as [message]). When the message
 * holds a web link, an extra button opens it through [onUrl]; [onDismiss] runs when the dialog is
 * closed.
 */
class ServiceErrorDialog(
    private val activity: Activity,
    private val item: KeyValueItem,
    private val message: String?,
    private val onUrl: (String) -> Unit,
    private val onDismiss: () -> Unit
) {
    fun show() {
        if (activity.isFinishing) return
        val text = message ?: item.message ?: return
        val matcher = Patterns.WEB_URL.matcher(text)
        val url = if (matcher.find()) matcher.group() else null
        val builder = AlertDialog.Builder(activity)
            .setMessage(text)
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener { onDismiss() }
        if (url != null) {
            builder.setNeutralButton(R.string.show_more) { _, _ -> onUrl(url) }
        }
        builder.show()
    }
}
