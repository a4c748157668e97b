/*
 * Click handler that cancels its captured dialog and ignores which view was clicked.
 */
package unnamed

import androidx.appcompat.app.AlertDialog
import android.view.View

class CancelDialogLambda(
    private val dialog: AlertDialog,
) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.cancel()
    }
}
