/*
 * Keeps a device able to supply location to the app by checking Google Play services and the
 * system location settings, asking for location permissions and ranking incoming fixes.
 * checkPlayServices is the main entry point. When Play services cannot settle the settings, it
 * falls back to ensureLocationEnabled, which compares getLocationMode with a required mode and
 * otherwise launches SettingActivity. SettingActivity hosts SettingDialog, whose buttons open the
 * system location settings or LocationAdviceActivity's guide page, and it finishes itself on
 * resume once the mode is met. Every dialog fragment keeps its inputs in its arguments bundle, so
 * they are read back after the fragment is recreated.
 */
package com.mivitra.mapprovider.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.mivitra.coastcabdriver.R
import kotlin.system.exitProcess

object LocationUtils {

    /**
     * Wraps the Play services error dialog in a fragment so the fragment manager restores it after
     * configuration changes.
     */
    class GooglePlayErrorDialog : DialogFragment() {
        companion object {
            fun newInstance(requestCode: Int, errorCode: Int): GooglePlayErrorDialog {
                return GooglePlayErrorDialog().apply {
                    // Making the fragment non-cancelable means back presses and outside touches
                    // cannot close it; onCreateDialog sets the same flag on the dialog itself.
                    isCancelable = false
                    arguments = Bundle().apply {
                        putInt("requestCode", requestCode)
                        putInt("errorCode", errorCode)
                    }
                }
            }
        }

        /**
         * Rebuilds the dialog from the saved arguments on each creation. requestCode is handed to
         * Play services, so the outcome of its resolution flow comes back to the activity under
         * that code.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val bundle = requireArguments()
            val requestCode = bundle.getInt("requestCode")
            val errorCode = bundle.getInt("errorCode")

            val apiAvailability = GoogleApiAvailability.getInstance()
            return apiAvailability
                    .getErrorDialog(requireActivity(), errorCode, requestCode)!!
                    .apply { setCancelable(false) }
        }
    }

    /**
     * Shows the mock-location message as a non-cancelable dialog, so its OK button is the only way
     * out, and that button ends the process.
     */
    class MockLocationDialog : DialogFragment() {
        companion object {
            fun newInstance(finish: Boolean): MockLocationDialog {
                return MockLocationDialog().apply {
                    arguments = Bundle().apply {
                        putBoolean("finish", finish)
                    }
                }
            }
        }

        private var finishActivity = false

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val bundle = requireArguments()
            finishActivity = bundle.getBoolean("finish")

            val activity = requireActivity()
            return AlertDialog.Builder(activity, R.style.AppCompat_AlertDialog)
                    .setCancelable(false)
                    .setMessage(R.string.error_mock_location)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        finishActivity = false
                        getActivity()?.finish()
                        System.runFinalization()
                        // exitProcess ends the whole process, not just this activity, so
                        // everything else running in it stops too.
                        exitProcess(0)
                    }
                    .create()
        }

        /**
         * Handles any dismissal that did not go through the OK button while finish is still set,
         * ending the activity and the process the same way. The null check covers a fragment that
         * is no longer attached.
         */
        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            val activity = activity
            if (finishActivity && activity != null) {
                activity.finish()
                System.runFinalization()
                exitProcess(0)
            }
        }
    }

    /**
     * Shows SettingDialog and re-checks the location mode in every onResume. Returning from the
     * system settings screen therefore closes this activity once the right providers are on.
     */
    class SettingActivity : AppCompatActivity() {
        companion object {
            fun createIntent(context: Context, requiredMode: Int): Intent {
                return Intent(context, SettingActivity::class.java).putExtra("requiredMode", requiredMode)
            }
        }

        /**
         * 13 is the fallback both here and for the intent extra; ensureLocationEnabled treats 13
         * as accepting location mode 1 or 3.
         */
        private var requiredMode = 13

        private fun showDialog() {
            // finish is passed as true, so dismissing the dialog also finishes this activity.
            SettingDialog.newInstance(true, requiredMode)
                    .show(supportFragmentManager, "SettingDialog")
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val intent = intent
            requiredMode = intent.getIntExtra("requiredMode", 13)
            // After recreation the fragment manager restores the dialog under this tag, so this
            // check keeps a second copy from stacking on top.
            if (supportFragmentManager.findFragmentByTag("SettingDialog") == null) {
                showDialog()
            }
        }

        /**
         * Only requiredMode is refreshed here. A dialog that is already showing keeps the mode it
         * was built with, because its arguments are not changed.
         */
        override fun onNewIntent(intent: Intent?) {
            super.onNewIntent(intent)
            if (intent == null) return
            // to ensure the SettingDialog did be closed
            requiredMode = intent.getIntExtra("requiredMode", 13)
            if (supportFragmentManager.findFragmentByTag("SettingDialog") == null) {
                showDialog()
            }
        }

        override fun onResume() {
            super.onResume()
            // showSettings is false, so an unmet mode does nothing here instead of starting this
            // activity again from itself.
            ensureLocationEnabled(requiredMode, false) { finish() }
        }
    }

    /**
     * Shows a web guide chosen by API level and required mode. For example, on API 28 or higher
     * with requiredMode 3 it loads the 9.0 GPS-only page, and any mode other than 13 or 3 gets the
     * high-accuracy page.
     */
    class LocationAdviceActivity : AppCompatActivity() {
        companion object {
            fun createIntent(context: Context, requiredMode: Int): Intent {
                return Intent(context, LocationAdviceActivity::class.java).putExtra("requiredMode", requiredMode)
            }
        }

        @SuppressLint("SetJavaScriptEnabled")
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.location_advice_act)

            // A missing extra gives 13, which selects the first guide in whichever branch runs.
            val requiredMode = intent.getIntExtra("requiredMode", 13)

            val webView = findViewById<WebView>(R.id.wvTerm)

            setSupportActionBar(findViewById(R.id.toolbar))
            supportActionBar?.let {
                it.setDisplayHomeAsUpEnabled(true)
                it.title = ""
            }

            webView.initWebView()
            // API 28 (P) and later get the 9.0 pages; earlier versions get the 4.4 pages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                webView.loadUrl(
                        when (requiredMode) {
                            13 -> {
                                "https://guides.example/guide/LocationSettingGuide_Android_9.0.html"
                            }
                            3 -> {
                                "https://guides.example/guide/LocationSettingGuide_Android_9.0_GPS_only.html"
                            }
                            else -> {
                                "https://guides.example/guide/LocationSettingGuide_Android_9.0_High_accuracy.html"
                            }
                        }
                )
            } else {
                webView.loadUrl(
                        when (requiredMode) {
                            13 -> {
                                "https://guides.example/guide/LocationSettingGuide_Android_4.4.html"
                            }
                            3 -> {
                                "https://guides.example/guide/LocationSettingGuide_Android_4.4_GPS_only.html"
                            }
                            else -> {
                                "https://guides.example/guide/LocationSettingGuide_Android_4.4_High_accuracy.html"
                            }
                        }
                )
            }
        }

        /**
         * The toolbar's up arrow finishes the activity and returns to whatever started it. The
         * method still returns super's result rather than reporting the event as handled.
         */
        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            if (item.itemId == android.R.id.home) {
                finish()
            }
            return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Explains why location access is needed before the system prompt appears. OK makes the
     * permission request; Cancel ends the process.
     */
    class PermissionRationaleDialog : DialogFragment() {
        companion object {
            fun newInstance(requestCode: Int, finish: Boolean, hasBackgroundPermissions: Boolean): PermissionRationaleDialog {
                return PermissionRationaleDialog().apply {
                    arguments = Bundle().apply {
                        putInt("requestCode", requestCode)
                        putBoolean("finish", finish)
                        // hasBackgroundPermissions is stored under the key "driver" and read back
                        // from that same key in onCreateDialog.
                        putBoolean("driver", hasBackgroundPermissions)
                    }
                }
            }
        }

        private var finishActivity = false
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val bundle = requireArguments()
            val requestCode = bundle.getInt("requestCode")
            finishActivity = bundle.getBoolean("finish")

            val hasBackgroundPermissions = bundle.getBoolean("driver")
            val activity = requireActivity()
            return AlertDialog.Builder(activity, R.style.AppCompat_AlertDialog)
                    .setMessage(R.string.requesting_location_access_rationale)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        val permissions = mutableListOf<String>().apply {
                            // This list always starts with fine location, whatever permission
                            // requestLocationPermission was given.
                            add(Manifest.permission.ACCESS_FINE_LOCATION)
                            add(Manifest.permission.ACCESS_COARSE_LOCATION)
                            if (hasBackgroundPermissions) {
                                // Background location is requested with these only on API 29, where
                                // it is a separate permission; from API 30 a request that holds both
                                // is ignored, and the home screen asks for it on its own.
                                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                                    add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                }
                            }
                        }.toTypedArray()

                        // The result reaches the activity's permission-result callback under
                        // requestCode, the same path as a direct request from
                        // requestLocationPermission.
                        ActivityCompat.requestPermissions(activity, permissions, requestCode)
                        // Cleared so that the dismissal following this click does not finish the
                        // activity while the system prompt is up.
                        finishActivity = false
                    }
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.cancel) { _, _ ->
                        finishActivity = false
                        requireActivity().finish()
                        System.runFinalization()
                        exitProcess(0)
                    }
                    .create()
        }

        /**
         * Unlike MockLocationDialog, this only finishes the activity when the flag is set; the
         * process keeps running.
         */
        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            val activity = activity
            if (finishActivity && activity != null) {
                activity.finish()
            }
        }
    }

    /**
     * Asks the user to turn on the providers that requiredMode needs. Its how button opens
     * LocationAdviceActivity for the same mode, and go_setting opens the system location source
     * settings.
     */
    class SettingDialog : DialogFragment() {
        companion object {
            fun newInstance(finish: Boolean, requiredMode: Int): SettingDialog {
                return SettingDialog().apply {
                    arguments = Bundle().apply {
                        putBoolean("finish", finish)
                        putInt("requiredMode", requiredMode)
                    }
                }
            }
        }

        private var finishActivity = false
        private var requiredMode = 13

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val bundle = requireArguments()
            finishActivity = bundle.getBoolean("finish")
            requiredMode = bundle.getInt("requiredMode", 13)

            val activity = requireActivity()
            return AlertDialog.Builder(activity, R.style.AppCompat_AlertDialog)
                    .setCancelable(false)
                    .setMessage(
                            when (requiredMode) {
                                13 -> R.string.setting_location_high_gps
                                3 -> R.string.setting_location_gps
                                else -> R.string.setting_location
                            }
                    )
                    .setNeutralButton(R.string.how) { _, _ ->
                        startActivity(
                                LocationAdviceActivity.createIntent(activity, requiredMode)
                        )
                    }
                    .setPositiveButton(R.string.go_setting) { _, _ ->
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                    .create()
        }

        /**
         * AlertDialog buttons dismiss the dialog after their click, so both buttons reach this
         * method. With finish true, as SettingActivity passes, the host finishes right after the
         * new activity starts.
         */
        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            val activity = activity
            if (finishActivity && activity != null) {
                activity.finish()
            }
        }
    }

    /**
     * Returns 1 when GPS and network are enabled, 2 for network only, 3 for GPS only and 0 when both are off.
     */
    @JvmStatic
    fun getLocationMode(context: Context): Int {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val hasGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val hasNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        // Both providers are read once, and the branch order means a device with both on reports
        // 1, never 2 or 3.
        return when {
            hasGps && hasNetwork -> 1
            hasNetwork -> 2
            hasGps -> 3
            else -> 0
        }
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new one
     */
    @JvmStatic
    fun isBetterLocation(location: Location, currentBestLocation: Location?): Boolean {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true
        }

        // Check whether the new location fix is newer or older
        val timeDelta = location.time - currentBestLocation.time
        // The threshold is 20 000 ms, so a fix 25 s newer counts as significantly newer and one 25
        // s older as significantly older.
        val isSignificantlyNewer = timeDelta > FIVE_TWO_SECOND_MILLIS
        val isSignificantlyOlder = timeDelta < -FIVE_TWO_SECOND_MILLIS
        val isNewer = timeDelta > 0L

        // Check whether the new location fix is more or less accurate
        val accuracyDelta = (location.accuracy - currentBestLocation.accuracy).toInt()
        val isLessAccurate = accuracyDelta > 0
        val isMoreAccurate = accuracyDelta < 0
        // A fix counts as significantly less accurate when its radius is more than 30 m worse.
        val isSignificantlyLessAccurate = accuracyDelta > 30

        // Check if the old and new location are from the same provider
        val isFromSameProvider = isStringEqual(location.provider, currentBestLocation.provider)

        // Determine location quality using a combination of timeliness and accuracy
        val moved = currentBestLocation.distanceTo(location) > 5.0F
        // Example: a new fix 25 s newer with accuracy 40 against 20 (delta 20, not significant)
        // and 8 m away is accepted here. If it had moved only 3 m, it would fall through to the
        // general rule.
        return if (isSignificantlyNewer && !isSignificantlyLessAccurate && moved) {
            true
        } else {
            // Example for a new fix 10 s newer: 10 m worse from the same provider gives true, 10 m
            // worse from another provider gives false, and 50 m worse gives false. A fix more than
            // 20 s older always gives false here.
            !isSignificantlyOlder && (isMoreAccurate || isNewer && (!isLessAccurate || !(isSignificantlyLessAccurate || !isFromSameProvider)))
        }
    }

    /**
     * Kotlin == compares content and handles null, so two nulls are equal and a null never equals
     * a non-null string.
     */
    fun isStringEqual(stringA: String?, stringB: String?): Boolean {
        return stringA == stringB
    }

    /**
     * listener runs once location is judged usable, or directly when Play services reports an
     * error the user cannot resolve. On the resolution and error-dialog paths it is not called
     * here.
     */
    @JvmStatic
    fun checkPlayServices(
            context: FragmentActivity,
            requestCode: Int,
            requiredMode: Int,
            listener: () -> Unit
    ) {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val availability = apiAvailability.isGooglePlayServicesAvailable(context)
        when (availability) {
            // Without usable Play services, falls back to reading provider state from
            // LocationManager, which may open SettingActivity.
            ConnectionResult.SERVICE_INVALID, ConnectionResult.SERVICE_MISSING -> context.ensureLocationEnabled(requiredMode, onEnabled = listener)
            ConnectionResult.SUCCESS -> {
                val builder = LocationSettingsRequest.Builder()
                        .addLocationRequest(LocationRequests.getDefaultRequest())

                // The settings check is asynchronous, and the outcome arrives in one of the two
                // listeners below on the main thread.
                LocationServices.getSettingsClient(context)
                        .checkLocationSettings(builder.build())
                        .addOnSuccessListener(
                                object : OnSuccessListener<LocationSettingsResponse> {
                                    override fun onSuccess(response: LocationSettingsResponse?) {
                                        listener()
                                    }
                                }
                        )
                        .addOnFailureListener(
                                object : OnFailureListener {
                                    override fun onFailure(error: Exception) {
                                        // The system resolution dialog is used only when both
                                        // providers are off (mode 0). Its outcome goes to the
                                        // activity's onActivityResult under requestCode. Any other
                                        // failure goes to ensureLocationEnabled, so
                                        // SettingActivity enforces the required mode.
                                        if (error is ResolvableApiException && getLocationMode(context) == 0) {
                                            try {
                                                error.startResolutionForResult(context, requestCode)
                                            } catch (e: Throwable) {
                                                // If the resolution cannot be started, this falls
                                                // back the same way as a non-resolvable failure.
                                                context.ensureLocationEnabled(requiredMode, onEnabled = listener)
                                            }
                                        } else {
                                            context.ensureLocationEnabled(requiredMode, onEnabled = listener)
                                        }
                                    }
                                }
                        )
            }
            else -> {
                // Resolvable codes show GooglePlayErrorDialog with the same requestCode.
                // Unresolvable ones proceed to listener without any settings check.
                if (apiAvailability.isUserResolvableError(availability)) {
                    GooglePlayErrorDialog.newInstance(requestCode, availability)
                            .show(context.supportFragmentManager, "errorDialog")
                } else {
                    listener()
                }
            }
        }
    }

    /**
     * Requests the given permission plus coarse location, and also background location on API 29
     * when hasBackgroundPermissions is set. When the system says a rationale is due,
     * PermissionRationaleDialog makes the request from its OK button instead, and finish decides
     * whether dismissing it closes the activity.
     */
    @JvmStatic
    fun requestLocationPermission(
            activity: FragmentActivity,
            requestCode: Int,
            permission: String,
            finish: Boolean,
            hasBackgroundPermissions: Boolean
    ) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            PermissionRationaleDialog.newInstance(requestCode, finish, hasBackgroundPermissions)
                    .show(activity.supportFragmentManager, "dialog")
        } else {
            ActivityCompat.requestPermissions(
                    activity,
                    mutableListOf<String>().apply {
                        add(permission)
                        add(Manifest.permission.ACCESS_COARSE_LOCATION)
                        if (hasBackgroundPermissions) {
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                                add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                            }
                        }
                    }.toTypedArray(),
                    requestCode
            )
        }
    }

    // Required mode 13 accepts GPS with or without network; modes 1 and 3 need an exact match.
    private fun FragmentActivity.ensureLocationEnabled(requiredMode: Int, showSettings: Boolean = true, onEnabled: () -> Unit) {
        // Trace: locationMode 1 with requiredMode 13 calls onEnabled; locationMode 2 with 13 opens
        // SettingActivity; locationMode 3 with 1 opens SettingActivity. A requiredMode other than
        // 1, 3 or 13 never passes.
        val locationMode = getLocationMode(this)
        if ((locationMode in arrayOf(1, 3) && requiredMode == 13) ||
                (locationMode == 1 && requiredMode == 1) ||
                (locationMode == 3 && requiredMode == 3)
        ) {
            onEnabled()
        } else if (showSettings) {
            // A failure to start SettingActivity is swallowed, and onEnabled stays uncalled.
            try {
                startActivity(SettingActivity.createIntent(this, requiredMode))
            } catch (e: Throwable) {

            }
        }
    }

    // Time difference in milliseconds above which a fix counts as significantly newer or older
    private const val FIVE_TWO_SECOND_MILLIS = (20 * 1000).toLong()
}
