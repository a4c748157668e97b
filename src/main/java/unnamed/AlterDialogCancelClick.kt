/*
 * Click handler that cancels the given alert dialog when any view is tapped.
 */
package unnamed

import android.view.View

class AlterDialogCancelClick(
    val alterDialog: androidx.appcompat.app.AlertDialog
) :  Function1<View, Unit> {
    override operator fun invoke(it: View) {
        alterDialog.cancel()
    }
}
