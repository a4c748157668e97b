/*
 * Click handler that dismisses its captured dialog; unlike cancel, dismiss does not fire a cancel
 * listener.
 */
package unnamed

import androidx.appcompat.app.AlertDialog
import android.view.View

class DismissDialogLambda(
    private val alterDialog: AlertDialog
) : (View) -> Unit {
    override fun invoke(view: View) {
        alterDialog.dismiss()
    }
}
