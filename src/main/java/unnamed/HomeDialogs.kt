package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

// Dialog and message helpers of the home screen (the queue, balance and street-hailing prompts).

fun showConfirmDialog(activity: Activity, message: String, config: ConfirmDialogConfig?, yesAction: () -> Unit) =
    ViewUtils.showConfirmDialog(activity, message, config, yesAction)

/** A yes/no question [messageRes]; [noAction] or [yesAction] runs on the answer. */
fun confirmAction(activity: Activity, messageRes: Int, config: ConfirmDialogConfig?, noAction: () -> Unit, yesAction: () -> Unit) =
    ViewUtils.showConfigDialog(activity, activity.getString(messageRes), config, noAction, yesAction)

fun showToast(activity: Activity, messageRes: Int) = ViewUtils.showToast(activity, messageRes, false)

fun showToastMessage(activity: Activity, message: String?, isLong: Boolean) = ViewUtils.showToast(activity, message, isLong)

fun showMessageAlert(activity: Activity?, message: String?, cancelable: Boolean) = ViewUtils.showMessage(activity, message, cancelable)

fun showErrorAlert(activity: Activity?, messageRes: Int, cancelable: Boolean) = ViewUtils.showError(activity, messageRes, cancelable)

fun showInfoAlert(activity: Activity?, messageRes: Int, cancelable: Boolean) = ViewUtils.showInfoMessage(activity, messageRes, cancelable)

fun createAlertBuilder(activity: Activity): AlertDialog.Builder = ViewUtils.createAlertBuilder(activity)

fun createBottomSheetDialog(context: Context): BottomSheetDialog = ViewUtils.createBottomSheetDialog(context)

fun addBottomSheetCallback(behavior: BottomSheetBehavior<*>, onState: (Int) -> Unit) =
    ViewUtils.addBottomSheetCallback(behavior, onState)

fun createBrowserIntent(url: String, context: Context): Intent = ViewUtils.buildIntent(url, context)

/**
 * Fills a server message template with the amount, the driver's name and the rest; each `{name}`
 * is replaced by its value.
 */
fun buildMessage(message: String?, amount: String?, authToken: String?, bookId: String?, fleetName: String?, userFullName: String?): String {
    var text = message ?: ""
    val values = mapOf("amount" to amount, "bookId" to bookId, "fleetName" to fleetName, "userFullName" to userFullName)
    for ((key, value) in values) if (value != null) text = text.replace("{$key}", value)
    return text
}
