package unnamed

import android.view.View

/**
 * Click handler that cancels the dialog and then hides the empty state.
 */
class ReloadAfterDialogLambda(
    private val alterDialog: b0,
    private val fragment: BookingDetailFragment
) : (View) -> Unit {
    override fun invoke(view: View) {
        alterDialog.cancel()
        fragment.hideEmptyState()
    }
}
