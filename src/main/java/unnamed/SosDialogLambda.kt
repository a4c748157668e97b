/*
 * Click handler that cancels its captured dialog and ignores which view was clicked.
 */
package unnamed

import androidx.appcompat.app.AlertDialog
import android.view.View

class SosDialogLambda(
    private val sosDialog: AlertDialog,
) : (View) -> Unit {
    override fun invoke(view: View) {
        sosDialog.cancel()
    }
}
