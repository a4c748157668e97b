package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior

/** Makes the view visible (the banking form shows and hides its rows with this and gone()). */
fun View.visibility() {
    visibility = View.VISIBLE
}

/** Runs action with the new text after every change of the field's text. */
fun TextView.onTextChanged(action: (String) -> Unit) = ViewUtils.onTextChanged(this, action)

/** Runs action with the new state each time the sheet changes state. */
fun BottomSheetBehavior<*>.onStateChanged(action: (Int) -> Unit) = ViewUtils.onStateChanged(this, action)

/** Runs action with the new text after every change of the field's text. */
fun TextView.addTextListener(action: (String) -> Unit) = ViewUtils.onTextChanged(this, action)

/** A colour resource resolved for this context. */
fun Context.colorOf(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)

fun Context.createAlertBuilder(): AlertDialog.Builder = ViewUtils.createAlertBuilder(this)

fun Context.createBottomSheetDialog(): BottomSheetDialog = ViewUtils.createBottomSheetDialog(this)

/** A one-button message with the given text. */
fun Activity.showTextMessage(message: String, cancelable: Boolean) = ViewUtils.showMessage(this, message, cancelable)

/** A one-button error message with the given text. */
fun Activity.showErrorText(message: String, cancelable: Boolean) = ViewUtils.showMessage(this, message, cancelable)

/** A one-button success message with the given text. */
fun Activity.showSuccess(message: String, cancelable: Boolean) = ViewUtils.showMessage(this, message, cancelable)

/** A success message that must be confirmed; onOk runs when it is. */
fun Activity.showSuccessDialog(@StringRes messageRes: Int, onOk: () -> Unit) =
    ViewUtils.showMessage(this, getString(messageRes), false, false, onOk)

/** A one-button message from a string resource. */
fun Activity.showMessage(@StringRes messageRes: Int, cancelable: Boolean = true) =
    ViewUtils.showMessage(this, getString(messageRes), cancelable)

/** A one-button message that can be dismissed. */
fun Activity.showPopup(message: String) = ViewUtils.showMessage(this, message, true)

/** A one-button error message with the given text. */
fun Activity.showErrorMessage(message: String, cancelable: Boolean) = ViewUtils.showMessage(this, message, cancelable)

/** A one-button error message from a string resource. */
fun Activity.showErrorMessage(@StringRes messageRes: Int, cancelable: Boolean) =
    ViewUtils.showMessage(this, getString(messageRes), cancelable)

/** A colour resource resolved for this activity. */
fun Activity.getColorCompat(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)

/** The screen title: read from the host activity, written through the fragment's toolbar. */
var BaseFragment<*>.title: CharSequence?
    get() = activity?.title
    set(value) {
        setTitle(value ?: "")
    }
