/*
 * Click handler that cancels the dialog first and then asks the fragment to redraw its receipt
 * view.
 */
package unnamed

import android.view.View

class DialogCancelRefreshClick (
    val dialog: androidx.appcompat.app.AlertDialog,
    val fragment: PaymentFragment
) :  Function1<View, Unit> {
    override operator fun invoke(it: View) {
        dialog.cancel()
        fragment.refreshReceiptView()
    }
}
