package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.mivitra.coastcabdriver.R
import com.mivitra.mapprovider.utils.LocationUtils
import javax.inject.Inject

/**
 * Tells the driver that location must be on with high accuracy for jobs to reach the app, with a
 * shortcut to the system location settings and to the step-by-step guide.
 */
class LocationAdviceFragment @Inject constructor() : BaseFragment<InjectableComponent>() {

    override fun getLayoutId(): Int = R.layout.location_advice_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.setting_location))
        view.findViewById<View>(R.id.btnLocationSetting).setOnClickListener {
            try {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Settings.ACTION_SETTINGS))
            }
        }
        // The guide's title names the driver's vehicle type, as the trip screen's guide does.
        view.findViewById<TextView>(R.id.tvLocationGuide).text =
            getString(R.string.super_help_guide_title, viewModel?.repository?.getVehicle()?.vehicleType ?: "")
        view.findViewById<View>(R.id.tvLocationGuide).setOnClickListener {
            startActivity(LocationUtils.LocationAdviceActivity.createIntent(requireContext(), GUIDE_MODE_DEFAULT))
        }
    }

    companion object {
        /** The guide's general page: the mode LocationUtils assumes when none is given. */
        private const val GUIDE_MODE_DEFAULT = 13
    }
}
