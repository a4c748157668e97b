package unnamed

import android.view.View

/**
 * Click handler that cancels `dialog`; the clicked view is not used.
 */
class CancelSecondDialogLambda(
    private val dialog: b0,
) : (View) -> Unit {
    override fun invoke(view: View) {
        dialog.cancel()
    }
}
