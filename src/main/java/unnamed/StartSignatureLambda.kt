/*
 * Click handler that cancels its dialog and then launches the signature screen, expecting a
 * result.
 */
package unnamed

import androidx.appcompat.app.AlertDialog
import android.view.View
import com.ralvalix.driver.ui.signature.SignatureActivity

class StartSignatureLambda(
    private val alterDialog: AlertDialog,
    private val fragment: BookingDetailFragment
) : (View) -> Unit {
    override fun invoke(view: View) {
        alterDialog.cancel()
        // Request code 1236 is returned to the fragment's onActivityResult to identify this
        // result, and requireActivity throws if the fragment is detached.
        fragment.startActivityForResult(
            SignatureActivity.createIntent(
                fragment.requireActivity()
            ), 1236
        )
    }
}
