/*
 * Connects a SignaturePadView to a Done button: the pad's first stroke enables Done, and Clear
 * disables it again. On Done the pad is drawn into a bitmap and saved through the view model. The
 * saved file's absolute path then goes back with RESULT_OK before the activity finishes.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.mivitra.coastcabdriver.R
import javax.inject.Inject

/**
 * Proof of delivery: the recipient signs, and the signature goes back to the booking screen as a
 * file path in the "file" extra of the result.
 */
class SignatureFragment @Inject constructor() : BaseFragment<SignatureViewModel>() {

    override fun getLayoutId(): Int = R.layout.signature_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pad = view.findViewById<SignaturePadView>(R.id.signaturePad)
        val btnClear = view.findViewById<Button>(R.id.btnClear)
        val btnDone = view.findViewById<Button>(R.id.btnDone)
        // Done starts disabled because an empty pad has nothing to save.
        btnDone.isEnabled = false
        pad.onSigned = { btnDone.isEnabled = true }
        btnClear.setOnClickListener {
            pad.clear()
            btnDone.isEnabled = false
        }
        btnDone.setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            // The pad's state is checked again on click, not only through the button's enabled
            // state.
            if (!pad.isSigned) return@setOnClickListener
            val file = try {
                viewModel!!.saveSignature(activity, pad.toBitmap())
            } catch (e: Throwable) {
                ViewUtils.showMessage(activity, R.string.error_connection, true)
                return@setOnClickListener
            }
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("file", file.absolutePath))
            activity.finish()
        }
    }
}
