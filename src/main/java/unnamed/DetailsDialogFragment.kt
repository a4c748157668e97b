package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mivitra.coastcabdriver.R

/**
 * Tells the driver why work is not open yet: the account is in review ("completed" profile), or
 * the profile has to be completed, with a button for that (action 1). Close is action 0.
 */
class DetailsDialogFragment : DialogFragment() {

    var statusText: String? = null
    var authToken: String? = null
    /** Called with the chosen action; returns whether it was handled. */
    var resetFilter: ((Int) -> Boolean)? = null

    fun setStatus(status: String?) {
        statusText = status
    }

    fun setToken(token: String?) {
        authToken = token
    }

    fun setOnActionListener(listener: (Int) -> Boolean) {
        resetFilter = listener
    }

    fun setCallback(listener: (Int) -> Boolean) {
        resetFilter = listener
    }

    fun setOnOption(listener: (Int) -> Boolean) {
        resetFilter = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.details_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val inReview = statusText == "completed"
        view.findViewById<TextView>(R.id.tvDetailsMessage).setText(
            if (inReview) R.string.sm_account_in_review else R.string.sm_complete_profile
        )
        val btnAction = view.findViewById<Button>(R.id.btnDetailsAction)
        if (inReview) ViewUtils.hide(btnAction)
        ViewUtils.onClick(btnAction) {
            if (resetFilter?.invoke(1) != false) dismiss()
        }
        ViewUtils.onClick(view.findViewById<Button>(R.id.btnDetailsClose)) {
            resetFilter?.invoke(0)
            dismiss()
        }
    }
}
