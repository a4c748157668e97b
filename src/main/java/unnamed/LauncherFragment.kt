package unnamed

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.fleetinfo.FleetActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.server.ServerActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import com.ralvalix.driver.ui.update.UpdateActivity
import com.squareup.otto.Subscribe
import javax.inject.Inject

/**
 * The splash screen's logic. Once location is ready it routes the driver:
 * no server chosen -> server list; no or unknown fleet code -> fleet code screen; no stored
 * account -> sign in; otherwise it logs in with the stored account and opens the main screen
 * when the server accepts it, the update screen when it no longer serves this version, or sign in
 * with the server's reason when it refuses.
 */
class LauncherFragment @Inject constructor() : BaseFragment<LauncherViewModel>() {

    /** Routing starts once per launch, though location is reported on every resume. */
    private var routing = false
    private var waitingLogin = false

    override fun getLayoutId(): Int = R.layout.launcher_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Location may have been reported before the view existed.
        view.post { handleLocationReady() }
    }

    fun handleLocationReady() {
        if (routing || !isAdded || view == null) return
        val vm = viewModel ?: return
        routing = true
        if (vm.server.isEmpty()) {
            open(Intent(requireContext(), ServerActivity::class.java))
            return
        }
        requestLocation { location -> checkFleet(vm, location) }
    }

    private fun checkFleet(vm: LauncherViewModel, location: Location?) {
        if (!isAdded || view == null) return
        val result = if (vm.isFleetEnabled()) vm.checkFleetCode(requireContext(), location) else vm.getFleetInfoById()
        result.observe(viewLifecycleOwner) { onFleetResult(vm, it) }
    }

    private fun onFleetResult(vm: LauncherViewModel, result: Any?) {
        when (result) {
            // no fleet code stored, or the server does not know it
            -2, -4 -> open(Intent(requireContext(), FleetActivity::class.java))
            // no answer: tell the driver and try again on OK
            -1 -> ViewUtils.showMessage(activity, getString(R.string.error_connection), false, true) {
                routing = false
                handleLocationReady()
            }
            // -3 (not modified) or the fresh fleet info: log in with the stored account
            else -> login(vm)
        }
    }

    private fun login(vm: LauncherViewModel) {
        vm.loadNewFleetInfo()
        waitingLogin = true
        vm.login(requireContext()).observe(viewLifecycleOwner) {
            when (it) {
                // 3: there is no stored account
                3 -> onLoginResponse(ServerResponse().apply { returnCode = 3 })
                is ServerResponse -> onLoginResponse(it)
            }
        }
    }

    /** The server's answer to the login with the stored account (a refused token comes on the bus). */
    @Subscribe
    fun onLoginResponse(response: ServerResponse) {
        if (!waitingLogin || !isAdded) return
        waitingLogin = false
        activity?.runOnUiThread {
            val context = context ?: return@runOnUiThread
            when (response.returnCode) {
                200 -> open(MainActivity.createIntent(context))
                // no answer: tell the driver and try again on OK
                -1 -> ViewUtils.showMessage(activity, getString(R.string.error_connection), false, true) {
                    routing = false
                    handleLocationReady()
                }
                // the app version is no longer served
                7 -> open(UpdateActivity.newIntent(context, 0, response.packageId, response.whatIsNew))
                // refused (or no stored account): sign in, with the server's reason when it gave one
                else -> open(SignInActivity.newIntent(context, response.msg?.let { ServerNotice().apply { msg = it } }))
            }
        }
    }

    private fun open(intent: Intent) {
        val activity = activity ?: return
        startActivity(intent)
        activity.finish()
    }
}
