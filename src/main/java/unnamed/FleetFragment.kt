/*
 * Reads the fleet code, asks for the device location, then passes both to
 * FleetViewModel.checkFleetCode and reacts to the LiveData it returns. The outcome depends on the
 * return code. 404 says the fleet is unknown, a result that is not a LoginResult shows a
 * connection error, and any code other than 200 or 404 shows server unavailable.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.launcher.LauncherActivity
import javax.inject.Inject

/**
 * Asks for the fleet (company) code. A known code sends the driver back through the launcher,
 * which now finds the fleet and goes on to sign in.
 */
class FleetFragment @Inject constructor() : BaseFragment<FleetViewModel>() {

    override fun getLayoutId(): Int = R.layout.fleet_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val edtCode = view.findViewById<EditText>(R.id.edtFleetCode)
        val btnContinue = view.findViewById<Button>(R.id.btnContinue)
        btnContinue.isEnabled = false
        // Continue stays disabled until the trimmed code has at least one character, so a blank or
        // space-only code is never sent.
        ViewUtils.onTextChanged(edtCode) { btnContinue.isEnabled = it.trim().isNotEmpty() }
        ViewUtils.onClick(btnContinue) {
            hideKeyboard()
            val code = edtCode.text.toString().trim()
            requestLocation { location ->
                viewModel?.checkFleetCode(code, requireContext(), location)?.observe(viewLifecycleOwner) { onResult(it) }
            }
        }
    }

    private fun onResult(result: Any?) {
        val response = result as? LoginResult
        when {
            response == null -> ViewUtils.showMessage(activity, R.string.error_connection, true)
            response.returnCode == 200 -> {
                // NEW_TASK with CLEAR_TASK drops the current back stack, so pressing back from the
                // launcher's next screen cannot return here.
                startActivity(Intent(requireContext(), LauncherActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                activity?.finish()
            }
            response.returnCode == 404 -> ViewUtils.showMessage(activity, R.string.sm_fleet_not_found, true)
            else -> ViewUtils.showMessage(activity, R.string.error_server_unavailable, true)
        }
    }
}
