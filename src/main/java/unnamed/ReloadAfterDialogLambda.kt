/*
 * Click handler that cancels its dialog first and then refreshes the fragment's booking.
 */
package unnamed

import androidx.appcompat.app.AlertDialog
import android.view.View

class ReloadAfterDialogLambda(
    private val alterDialog: AlertDialog,
    private val fragment: BookingDetailFragment
) : (View) -> Unit {
    override fun invoke(view: View) {
        alterDialog.cancel()
        fragment.refreshBook()
    }
}
