package unnamed

import android.app.Activity
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.mivitra.coastcabdriver.R

/** The app's plain dialogs, shown from an activity. Nothing is shown once the activity is finishing. */

private fun Activity.canShow(): Boolean = !isFinishing && !isDestroyed

private fun Activity.text(message: Any?): CharSequence? = when (message) {
    is Int -> getString(message)
    is CharSequence -> message
    null -> null
    else -> message.toString()
}

/** A message with one OK button; [onOk] runs when it is pressed. */
fun Activity.showAlert(@StringRes messageRes: Int, cancelable: Boolean = true, onOk: (() -> Unit)? = null) {
    showMessage(getString(messageRes), cancelable, onOk)
}

/** A titled message with one OK button. */
fun Activity.showAlert(@StringRes titleRes: Int, message: String?) = showDialog(titleRes, message)

fun Activity.showDialog(message: String?) = showMessage(message)

fun Activity.showDialog(@StringRes titleRes: Int, message: String?) {
    if (!canShow()) return
    AlertDialog.Builder(this)
        .setTitle(titleRes)
        .setMessage(message)
        .setPositiveButton(R.string.ok, null)
        .show()
}

fun Activity.showMessage(message: String?, cancelable: Boolean = true, onDismiss: (() -> Unit)? = null) {
    if (!canShow()) return
    AlertDialog.Builder(this)
        .setMessage(message)
        .setCancelable(cancelable)
        .setPositiveButton(R.string.ok) { _, _ -> onDismiss?.invoke() }
        .show()
}

fun Activity.showMessageDialog(message: String?, onDismiss: (() -> Unit)? = null) =
    showMessage(message, false, onDismiss)

fun Activity.displayMessage(message: String?, onDismiss: (() -> Unit)? = null) =
    showMessage(message, false, onDismiss)

fun Activity.showError(@StringRes messageRes: Int, cancelable: Boolean = true) =
    showMessage(getString(messageRes), cancelable)

/** A short message at the bottom of the screen. */
fun Activity.show(@StringRes messageRes: Int) {
    Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show()
}

fun Activity.showMessageToast(message: String?, long: Boolean = false) {
    Toast.makeText(this, message, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
}

/** Asks to confirm [message]; [actionCallback] runs on OK, cancel does nothing. */
fun Activity.showConfirm(message: String?, actionCallback: () -> Unit) =
    showConfirmDialog(message, positiveCallback = actionCallback)

fun Activity.showConfirmDialog(
    message: String?,
    negativeCallback: (() -> Unit)? = null,
    positiveCallback: () -> Unit
) {
    if (!canShow()) return
    AlertDialog.Builder(this)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(R.string.ok) { _, _ -> positiveCallback() }
        .setNegativeButton(R.string.cancel) { _, _ -> negativeCallback?.invoke() }
        .show()
}

/** As above, with the title and button texts of [config] when given. */
fun Activity.showConfirmDialog(
    @StringRes messageRes: Int,
    config: ConfirmDialogConfig? = null,
    positiveCallback: () -> Unit
) {
    if (!canShow()) return
    val builder = AlertDialog.Builder(this)
        .setMessage(messageRes)
        .setCancelable(false)
        .setPositiveButton(text(config?.positiveText) ?: getString(R.string.ok)) { _, _ -> positiveCallback() }
        .setNegativeButton(text(config?.negativeText) ?: getString(R.string.cancel), null)
    if (config != null && config.titleRes != 0) builder.setTitle(config.titleRes)
    builder.show()
}

fun Activity.showCancelConfirmDialog(message: String?, onConfirm: () -> Unit) =
    showConfirmDialog(message, positiveCallback = onConfirm)

/**
 * Tells the driver the booking ran over time: [options] names the continue and cancel buttons.
 * [message] is a text or a string resource.
 */
fun Activity.showOvertimeDialog(
    message: Any?,
    options: DialogOptions,
    onContinue: () -> Unit,
    onCancel: () -> Unit
) {
    if (!canShow()) return
    AlertDialog.Builder(this)
        .setMessage(text(message))
        .setCancelable(false)
        .setPositiveButton(options.positiveButton) { _, _ -> onContinue() }
        .setNegativeButton(options.negativeButton) { _, _ -> onCancel() }
        .show()
}

fun Activity.showToast(@StringRes messageRes: Int, long: Boolean = false) =
    ViewUtils.showToast(this, messageRes, long)

fun Activity.showToast(message: String?, long: Boolean = false) =
    ViewUtils.showToast(this, message, long)
