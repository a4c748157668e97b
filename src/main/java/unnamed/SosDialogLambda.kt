package unnamed

import android.view.View

/**
 * Click handler that cancels `sosDialog`; the clicked view is not used.
 */
class SosDialogLambda(
    private val sosDialog: b0,
) : (View) -> Unit {
    override fun invoke(view: View) {
        sosDialog.cancel()
    }
}
