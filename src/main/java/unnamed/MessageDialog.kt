package unnamed

import android.app.Activity
import android.util.Patterns
import androidx.appcompat.app.AlertDialog
import com.mivitra.coastcabdriver.R

/**
 * A server-configured message ([item], filled in as [message]). OK runs [onOk]; a web link in the
 * message gets a button that hands it to [onLink].
 */
class MessageDialog(
    private val activity: Activity,
    private val item: KeyValueItem,
    private val message: String?,
    private val onLink: (String) -> Unit,
    private val onOk: () -> Unit
) {
    fun show() {
        if (activity.isFinishing) return
        val text = message ?: item.message ?: return
        val matcher = Patterns.WEB_URL.matcher(text)
        val url = if (matcher.find()) matcher.group() else null
        val builder = AlertDialog.Builder(activity)
            .setMessage(text)
            .setPositiveButton(R.string.ok) { _, _ -> onOk() }
        if (url != null) {
            builder.setNeutralButton(R.string.show_more) { _, _ -> onLink(url) }
        }
        builder.show()
    }
}
