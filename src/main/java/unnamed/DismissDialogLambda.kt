package unnamed

import android.view.View

class DismissDialogLambda(
    private val alterDialog: b0
) : (View) -> Unit {
    /**
     * Unlike the other handlers, this one dismisses the dialog instead of cancelling it.
     */
    override fun invoke(view: View) {
        alterDialog.dismiss()
    }
}
