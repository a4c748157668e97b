package unnamed

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.mivitra.coastcabdriver.R

/**
 * Asks whether to report an issue with a trip to the fleet's support address; on yes it opens the
 * mail app with the given subject (fleet name and booking id).
 */
class ReportIssueDialog() : DialogFragment() {

    /** The subject and support address are kept in the arguments, so that the system can rebuild the dialog (a rotation, process death). */
    constructor(subject: String, viewModel: ReceiptDetailViewModel, @Suppress("UNUSED_PARAMETER") host: Fragment) : this() {
        arguments = bundleOf("subject" to subject, "email" to viewModel.getSupportEmail())
    }

    private val subject: String? get() = arguments?.getString("subject")

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.email_support)
            .setMessage(subject)
            .setPositiveButton(R.string.ok) { _, _ -> sendMail() }
            .setNegativeButton(R.string.cancel, null)
            .create()

    private fun sendMail() {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (arguments?.getString("email") ?: "")))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No mail app: nothing can be sent from this device.
        }
    }
}
