/*
 * Click handler that cancels the given alert dialog on any tap.
 */
package unnamed

import android.view.View

class DialogDismissClick(
    val dialog: androidx.appcompat.app.AlertDialog
) :  Function1<View, Unit> {
    override operator fun invoke(it: View) {
        dialog.cancel()
    }
}
