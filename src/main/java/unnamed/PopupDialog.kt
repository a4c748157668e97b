package unnamed

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * A server popup: its text, an OK button that opens what the popup names (its key) and a cancel
 * button.
 */
class PopupDialog(
    private val activity: Activity,
    private val modelPopUp: KeyValueItem,
    private val dialogData: String,
    private val okAction: (String) -> Unit,
    private val cancelAction: () -> Unit
) {
    fun show() {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(dialogData)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                modelPopUp.key?.let { if (it.isNotEmpty()) okAction(it) }
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.dismiss()
                cancelAction()
            }
            .show()
    }
}
