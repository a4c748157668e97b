/*
 * Base activity that all screens extend. It builds each screen's view model through the injected
 * factory and shows its loading and error states. It binds to QUpService for location. It reacts
 * to socket events and popups from the event bus, and to location-provider, connectivity and
 * locale broadcasts. onCreate registers the bus subscribers, receivers and shortcuts, and
 * onDestroy unregisters them. onStart binds the service and onStop unbinds it, while onResume
 * checks the location permission and registers tokens each time. Socket events drive a status
 * banner laid over the content, sign-out, the update screen or the location warning screen.
 */
package com.ralvalix.driver

import android.annotation.TargetApi
import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.firebase.FirebaseApp
import com.ralvalix.driver.data.source.QUpService
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.dipatching.DispatchActivity
import com.ralvalix.driver.ui.fleetinfo.FleetActivity
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.server.ServerActivity
import com.ralvalix.driver.ui.signin.SignInActivity
import com.ralvalix.driver.ui.update.UpdateActivity
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.library.LifecycleTracker
import com.mivitra.mapprovider.utils.LocationUtils
import com.squareup.otto.Subscribe
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AppLogger
import unnamed.AppViewModel
import unnamed.Banner
import unnamed.BaseFragment
import unnamed.ConfigProvider
import unnamed.ConnectionManager
import unnamed.ContentUtils
import com.squareup.otto.Bus
import unnamed.Header
import unnamed.KeyValueItem
import unnamed.NetworkReceiver
import unnamed.PermissionHelper
import unnamed.PermissionUtils
import unnamed.PopupDialog
import unnamed.QueueItem
import unnamed.ServerNotice
import unnamed.ServerResponse
import unnamed.SocketEvent
import unnamed.StringCapitalizer
import unnamed.TokenUtils
import unnamed.UpdateInfo
import unnamed.ViewUtils
import dagger.android.support.DaggerAppCompatActivity
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers

abstract class AppActivity2<T : AppViewModel> : DaggerAppCompatActivity(), ServiceConnection {

    companion object {
        var resumeTime = 0L
        var pauseTime = 0L
        var activityCode = -1
        var requestCode = -1
        /** How many times, and when last (ms), a home / other banner was shown. */
        private var homeBannerCount = 0
        private var homeBannerTime = 0L
        private var otherBannerCount = 0
        private var otherBannerTime = 0L
        /**
         * Read-only views of the counters; only bannerClosed changes them.
         */
        fun getHomeCount() = homeBannerCount
        fun getHomeTime() = homeBannerTime
        fun getOtherCount() = otherBannerCount
        fun getOtherTime() = otherBannerTime
        /** A banner of [type] was shown and is closed now: counted, and the show-again delay runs from now. */
        fun bannerClosed(type: Banner.Type?) {
            // A null type matches neither branch, so nothing is counted.
            if (type == Banner.Type.HOME) { homeBannerCount++; homeBannerTime = System.currentTimeMillis() }
            if (type == Banner.Type.OTHER) { otherBannerCount++; otherBannerTime = System.currentTimeMillis() }
        }
    }

    /**
     * Used by createViewModel as the key for ViewModelProvider.
     */
    abstract fun getViewModelClass(): Class<T>

    /**
     * Passed to setContentView in onCreate; if the layout holds a Header with id header, it
     * becomes the action bar.
     */
    @LayoutRes
    abstract fun getLayoutResId(): Int

    /**
     * Posted by showKeyboard 100 ms later. The keyboard is shown only if the view accepts focus;
     * for a view that can't take focus, nothing happens.
     */
    inner class ShowKeyboardRunnable(val view: View) : Runnable {
        override fun run() {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (view.requestFocus()) {
                imm.showSoftInput(view, 0)
            }
        }
    }

    /**
     * DaggerAppCompatActivity fills the injected fields inside super.onCreate, so they can only be
     * used after that call in onCreate.
     */
    @Inject
    lateinit var lifecycleTracker: LifecycleTracker

    @Inject
    lateinit var bus: Bus

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * The JVM name keeps this getter from clashing with the explicit getViewModel() method, which
     * would have the same signature.
     */
    @get:JvmName("currentViewModel")
    var viewModel: T? = null

    fun getViewModel(): T? = viewModel

    /**
     * Private preferences file "startup_settings", opened on each call.
     */
    fun getSettings(): android.content.SharedPreferences = getSharedPreferences("startup_settings", Context.MODE_PRIVATE)
    private var header: Header? = null

    // Lifecycle state: 1 created, 2 started, 3 resumed, 6 paused, 4 stopped, 5 destroyed
    var state = 0
        /**
         * Only the lifecycle overrides below write it.
         */
        private set
    /**
     * Makes sure onDestroy unregisters the two bus subscribers only if onCreate registered them.
     */
    private var registered = false
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop; decides whether
     * unbindService is called.
     */
    private var serviceBound = false
    /**
     * Set in onServiceConnected and kept after a disconnect or stop; requestLocation queues
     * callbacks only while this is null.
     */
    private var service: QUpService? = null
    /**
     * The banner view made by showStatusBanner. hideStatusView nulls it, so the next banner adds a
     * new view to the window.
     */
    private var statusView: TextView? = null
    /**
     * The pending one-second check from locationProvidersReceiver. It is kept so that a new
     * broadcast can cancel it and start the wait again.
     */
    private var popupOwner: Disposable? = null
    private var shortcutManager: ShortcutManager? = null
    /**
     * A single instance, so that removeCallbacks can cancel a hide that is already scheduled.
     */
    private val hideStatusRunnable = Runnable { hideStatusView() }
    /**
     * Location callbacks that wait for the service binding. Being a set, the same lambda instance
     * added twice is delivered only once.
     */
    private val pendingLocationCallbacks = HashSet<(Location) -> Unit>()
    /**
     * The runtime subclass's simple name, used for every log call here.
     */
    var logTag: String = javaClass.simpleName
        private set

    /**
     * Waits for provider broadcasts to settle: each broadcast disposes the pending timer and
     * starts a new 1000 ms one. Three changes within a second therefore lead to a single Play
     * services check. Its request code 1170 is the one onActivityResult handles.
     */
    private val locationProvidersReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val activity = this@AppActivity2
            if (activity is LauncherActivity) return
            popupOwner?.takeIf {
                !it.isDisposed
            }?.dispose()
            popupOwner = Observable.timer(1000L, TimeUnit.MILLISECONDS)
                .subscribe({
                    LocationUtils.checkPlayServices(activity, 1170, viewModel!!.getLocationMode()) {}
                }, {})
        }
    }

    /**
     * Pushes the new default language through the view model, and creates one first if onDestroy
     * or nothing else has set it yet.
     */
    private val localeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (this@AppActivity2 is LauncherActivity) return
            val language = Locale.getDefault().language
            if (viewModel == null) {
                viewModel = createViewModel()
            }
            viewModel?.pushLanguage(context, language)
        }
    }

    /**
     * Registered in onCreate inside a try and unregistered in onDestroy.
     */
    private val connectivityReceiver = NetworkReceiver()

    /**
     * Separate objects so they can be registered only for some screens, while the activity itself
     * is always registered on the bus.
     */
    private val busSubscriber: Any = object {
        @Subscribe
        fun onSocketEvent(event: SocketEvent) {
            handleEvent(event)
        }
    }

    private val popupSubscriber: Any = object {
        @Subscribe
        fun onPopup(popupModel: KeyValueItem) {
            showPopup(popupModel)
        }
    }

    /**
     * Null when there is no header.
     */
    val toolbar: androidx.appcompat.widget.Toolbar?
        get() = header?.getToolBar()

    /**
     * Passed as the callback to checkPlayServices in onResume, for every screen except
     * DispatchActivity and BooksActivity, once location permission is held.
     */
    open fun onLocationReady() {}

    /**
     * A single BaseFragment reporting isBlocking is enough to make back presses do nothing.
     */
    private fun hasBlockingFragment(): Boolean {
        return supportFragmentManager.fragments.any {
            it is BaseFragment<*> && it.isBlocking()
        }
    }

    override fun onBackPressed() {
        // A fragment that closes one of its own views (a list, a sheet) consumes the press.
        if (this !is MainActivity && supportFragmentManager.fragments.any { it is BaseFragment<*> && it.isVisible && it.handleBackPressed() }) return
        // Order: visible fragments get the press first (except on MainActivity), then a blocking
        // fragment stops it. MainActivity and BooksActivity go to the home screen and stay alive,
        // while other screens finish.
        if (!hasBlockingFragment()) {
            val currentFocus = currentFocus
            if (currentFocus is EditText) {
                hideKeyboard()
            }
            if (this is MainActivity || this is BooksActivity) {
                goHome()
            } else {
                finish()
            }
        }
    }

    /**
     * Opens the device home screen instead of finishing, so this task stays in the background.
     */
    fun goHome() {
        Intent().run {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_HOME)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(this)
        }
    }

    /**
     * Handles the event by its type string; unknown types do nothing.
     */
    private fun handleEvent(event: SocketEvent) {
        when (event.type) {
            "doAnything" -> handleServerResponse(event.data as ServerNotice?)
            "error" -> {
                statusView?.removeCallbacks(hideStatusRunnable)
                val tv = statusView
                // Code -1 picks "can not connect", and any other code picks "no connection".
                val errorStringId = if (event.code == -1) {
                    R.string.error_can_not_connect
                } else R.string.error_no_connection
                // The error banner appears only if a banner is already shown or the code is -1.
                // For example, code 0 with no banner on screen shows nothing.
                if (tv != null || event.code == -1) {
                    showStatusBanner(errorStringId, R.color.no_connect)
                }
            }
            "reconnecting" -> {
                // Cancels a pending hide so the connecting banner stays up.
                statusView?.removeCallbacks(hideStatusRunnable)
                showStatusBanner(R.string.connecting, R.color.connecting)
            }
            "reconnect" -> {
                val tv = statusView
                // Code 3 signs out as a duplicated account. Code 10 signs out with the server's
                // message, and code 7 forces the update screen. Other codes show "connected" only
                // if a banner was up when the event came.
                when (event.code) {
                    3 -> {
                        val notice = ServerNotice()
                        notice.msg = getString(R.string.duplicated_account)
                        handleServerResponse(notice)
                    }
                    10 -> {
                        val notice = ServerNotice()
                        notice.msg = (event.data as ServerResponse?)?.msg
                        handleServerResponse(notice)
                    }
                    7 -> {
                        stopService()
                        val data = event.data
                        var packageId: String? = null
                        // UpdateInfo and ServerResponse both carry a package id and release notes;
                        // any other data passes nulls to the update screen.
                        val text: ArrayList<String>?
                        when (data) {
                            is UpdateInfo -> {
                                packageId = data.packageId
                                text = data.whatIsNew
                            }
                            is ServerResponse -> {
                                packageId = data.packageId
                                text = data.whatIsNew
                            }
                            else -> text = null
                        }
                        startActivity(
                            UpdateActivity.newIntent(this, 0, packageId, text)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        )
                        // Clears every activity in the task so only the update screen remains.
                        finishAffinity()
                    }
                    else -> tv?.let {
                        showStatusBanner(R.string.connected, R.color.connected)
                    }
                }
                // tv was read before the switch, so the hide after 2 s is scheduled only if a
                // banner existed when the event arrived.
                tv?.postDelayed(hideStatusRunnable, 2000L)
            }
            "duplicatedAccount" -> {
                val notice = ServerNotice()
                notice.msg = getString(R.string.duplicated_account)
                handleServerResponse(notice)
            }
            "location" -> {
                // Ignored while finishing and on the launcher, fleet, sign-in and server screens.
                if (isFinishing) return
                if (this !is LauncherActivity) {
                    if (this !is FleetActivity && this !is SignInActivity && this !is ServerActivity) {
                        // Code -2 means warning only. Any other code stops the service and closes
                        // all activities after opening the warning screen.
                        val newMode = event.code == -2
                        startActivity(
                            Intent(this, MockLocationActivity::class.java)
                                .putExtra("warning", newMode)
                        )
                        // do not stop service if just warning
                        if (!newMode) {
                            stopService()
                            finishAffinity()
                        }
                    }
                }
            }
        }
    }

    /**
     * statusView is nulled before hiding, so the old view stays in the window as GONE and is not
     * reused.
     */
    private fun hideStatusView() {
        val tv = statusView
        statusView = null
        tv?.takeIf {
            it.visibility == View.VISIBLE
        }?.visibility = View.GONE
    }

    /**
     * Does nothing without a focused view. Focus is cleared after hiding, so the field does not
     * hold on to the cursor.
     */
    fun hideKeyboard() {
        val focus = currentFocus ?: return
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(focus.windowToken, 0)
        focus.clearFocus()
    }

    /**
     * ViewModelProvider returns the same instance per class for this activity. onContextAttached
     * runs on every call, including when localeReceiver recreates the model.
     */
    fun createViewModel(): T {
        return ViewModelProvider(this, viewModelFactory)[getViewModelClass()].also { it.onContextAttached(this) }
    }

    /**
     * Runs the action 100 ms later on lifecycleScope, so it is on the main thread and is dropped
     * if the activity is destroyed first. Exceptions from the action are swallowed.
     */
    fun scheduleAction(action: () -> Unit) {
        lifecycleScope.launch {
            delay(100L)
            try {
                action.invoke()
            } catch (e: Throwable) {
            }
        }
    }

    fun setHomeAsUpEnabled(enabled: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    fun setHeaderVisibility(visibility: Int) {
        header?.visibility = visibility
    }

    /**
     * The subtitle is capitalized; without a header it is ignored.
     */
    fun setSubtitle(subtitle: CharSequence) {
        header?.setSubTitle(StringCapitalizer.capitalize(subtitle.toString()))
    }

    /**
     * The header's toolbar becomes the action bar, which setHomeAsUpEnabled and the home-item
     * handling in onOptionsItemSelected depend on.
     */
    fun setHeader(header: Header) {
        this.header = header
        setSupportActionBar(header.getToolBar())
    }

    /**
     * The status bar is made translucent, so content draws under it; showStatusBanner pads its
     * text by the status bar height for that reason.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun setTransparentStatusBar() {
        window.let {
            val attributes = it.attributes
            attributes.flags = attributes.flags or
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            it.attributes = attributes
        }
    }

    fun showLoadingDialog() {
        ViewUtils.showLoading(this)
    }

    fun showConnectionError() {
        ViewUtils.showError(this, R.string.error_connection, false)
    }

    /**
     * The message is filled in with the user's full name and map token. The OK action gets a
     * package id from the dialog and starts that package's launch intent.
     */
    fun showPopup(modelPopUp: KeyValueItem) {
        val message = modelPopUp.message
        val dialogData = ContentUtils.formatMessage(
            content = message,
            fullName = viewModel!!.userFullName,
            mapToken = viewModel!!.fetchMapToken()
        )

        val dialogAction: (String) -> Unit = {
            ViewUtils.getLaunchIntent(packageId = it, activity = this)
                .also { startActivity(it) }
        }

        PopupDialog(
            activity = this,
            modelPopUp = modelPopUp,
            dialogData = dialogData,
            okAction = dialogAction,
            cancelAction = {}
        ).show()
    }

    fun refreshHeader() {
        header?.refresh()
    }

    /**
     * Returns early only when the service is running and the connection state is not
     * NOT_CONNECTED. A null view model also counts as not NOT_CONNECTED. A running but
     * NOT_CONNECTED service is started again.
     */
    fun startServiceIfNotRunning() {
        AppLogger.logIfLoggable(logTag, "startServiceNotRunning")
        if (PermissionUtils.isServiceRunning(this, QUpService::class.java)) {
            if (viewModel?.repository?.getConnectionState() != ConnectionManager.State.NOT_CONNECTED) return
        }
        AppLogger.logIfLoggable(logTag, "service not running")
        val intent = Intent(this, QUpService::class.java).putExtra("startByUser", true)
        // Starts after 500 ms on a main-thread scope that is not tied to this activity, so it
        // still runs if the activity closes. Failures are swallowed.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                delay(500L)
                ContextCompat.startForegroundService(this@AppActivity2, intent)
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Stops the service by sending it a start command with stopSelf=true, not by calling
     * stopService.
     */
    fun stopService() {
        startService(
            Intent(this, QUpService::class.java).putExtra("stopSelf", true)
        )
    }

    /**
     * A null response does nothing. Otherwise notifications are cleared and the service stopped,
     * and a message is shown that finishes the screen; closing it signs out. An empty message
     * falls back to the duplicated-account text.
     */
    fun handleServerResponse(response: ServerNotice?) {
        response?.let {
            cancelNotifications()
            stopService()
            val msg = if (!it.msg.isNullOrEmpty()) it.msg!! else getString(R.string.duplicated_account)
            ViewUtils.showMessage(this, msg, isFinished = true, callback = { signOut(response) })
        }
    }

    /** The driver is signed out (the account is cleared and the server told): only sign-in stays, with the notice. */
    fun signOut(notice: ServerNotice?) {
        viewModel?.signOut()
        startActivity(SignInActivity.newIntent(this, notice))
        finishAffinity()
    }

    override fun attachBaseContext(newBase: Context) {
        // Every resource lookup of this activity goes through the context ConfigProvider returns
        // for the key "coastdriver".
        super.attachBaseContext(ConfigProvider.wrapContext(newBase, "coastdriver"))
    }

    /**
     * The TextView is created once, full width, with top padding equal to the status bar height so
     * the text sits below the translucent status bar. It is then reused while statusView is set.
     */
    fun showStatusBanner(@StringRes res: Int, @ColorRes color: Int) {
        var tv = statusView
        if (tv == null) {
            val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            tv = TextView(this)
            tv.layoutParams = params
            tv.setPadding(0, ViewUtils.getStatusBarHeight(resources), 0, 1)
            tv.gravity = Gravity.CENTER
            tv.setTextColor(ViewUtils.getColor(this, R.color.colorButtonNormalSecondT))
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            window.addContentView(tv, params)
        }
        tv.setBackgroundResource(color)
        tv.setText(res)
        tv.visibility = View.VISIBLE
        statusView = tv
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Location updates restart only for RESULT_OK with request code 1170 and a connected
        // service; every result still goes to super.
        when {
            resultCode != Activity.RESULT_OK -> {}
            requestCode != 1170 -> {}
            else -> service?.startLocationUpdates()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Vector support and Firebase are set up before super.onCreate. The injected fields become
     * usable only after it, which is why the view model and bus come afterwards.
     */
    override fun onCreate(bundle: Bundle?) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        FirebaseApp.initializeApp(this)
        super.onCreate(bundle)
        if (bundle != null) {
            AppLogger.logIfLoggable(logTag, "savedInstanceState:$bundle")
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setTransparentStatusBar()
        setContentView(getLayoutResId())
        state = 1
        viewModel = createViewModel()
        viewModel?.apply {
            // true shows the loading dialog; false or null dismisses it.
            loadingState.observe(this@AppActivity2, Observer { isLoading: Boolean? ->
                when (isLoading) {
                    true -> showLoadingDialog()
                    else -> dismissLoading()
                }
            })
            errorState.observe(this@AppActivity2, Observer { _: Throwable? ->
                showConnectionError()
            })
        }
        findViewById<Header>(R.id.header)?.let { setHeader(it) }
        // Registers the activity itself, so subclasses' own @Subscribe methods get events on every
        // screen.
        bus.register(this)
        // Launcher, sign-in and fleet screens get no socket events or popups.
        if (!registered &&
            this !is LauncherActivity &&
            this !is SignInActivity &&
            this !is FleetActivity
        ) {
            registered = true
            bus.register(busSubscriber)
            bus.register(popupSubscriber)
            AppLogger.logIfLoggable(logTag, "register")
        }
        registerReceiver(
            locationProvidersReceiver,
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        )
        // A failure to register the connectivity receiver is ignored.
        try {
            registerReceiver(
                connectivityReceiver,
                IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            )
        } catch (e: Throwable) {
        }
        registerReceiver(
            localeReceiver,
            IntentFilter(Intent.ACTION_LOCALE_CHANGED)
        )

        // Shortcuts are rebuilt on every create: existing dynamic ones are removed, then the items
        // are sorted by sortNumber and published.
        val shortcutsFlow = viewModel!!.getNonPaxItems()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            shortcutManager = getSystemService(ShortcutManager::class.java)
            shortcutManager?.let {
                clearDynamicShortcuts()
                if (!shortcutsFlow.isNullOrEmpty()) {
                    publishShortcuts(shortcutsFlow.sortedBy { it.sortNumber })
                }
            }
        }
        AppLogger.logIfLoggable(logTag, "onCreate")
    }

    /**
     * Undoes onCreate's registrations. The view model is dropped, so getViewModel returns null
     * from here on.
     */
    override fun onDestroy() {
        state = 5
        bus.unregister(this)
        if (registered) {
            registered = false
            bus.unregister(busSubscriber)
            bus.unregister(popupSubscriber)
            AppLogger.logIfLoggable(logTag, "unregister")
        }
        unregisterReceiver(locationProvidersReceiver)
        unregisterReceiver(connectivityReceiver)
        unregisterReceiver(localeReceiver)
        viewModel = null
        AppLogger.logIfLoggable(logTag, "onDestroy")
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow follows the same rules as a back press.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        state = 6
        AppLogger.logIfLoggable(logTag, "onPause")
        super.onPause()
    }

    /**
     * Denied with "don't ask again" (no rationale to show) opens the warning screen, which leads
     * to app settings. Denied with a rationale does nothing here, so onResume asks again. Granted
     * restarts location updates.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The location permission request in onResume and the home screen's use this request code.
        if (requestCode != PermissionHelper.REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        if (PermissionUtils.isPermissionDenied(this, "android.permission.ACCESS_FINE_LOCATION")) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION")) {
                startActivity(
                    Intent(this, MockLocationActivity::class.java)
                        .putExtra("warning", true)
                )
            }
        } else {
            service?.startLocationUpdates()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshHeader() // a title set while the screen was created: onPostCreate put the activity's own back
        state = 3
        lifecycleTracker.onActivityResumed(this)
        when {
            // On each resume while fine location is denied, a confirm dialog is shown. Declining
            // exits the process, and accepting requests the permission with
            // PermissionHelper.REQUEST_CODE. Dispatch and bookings screens skip the Play services
            // check.
            PermissionUtils.isPermissionDenied(this, "android.permission.ACCESS_FINE_LOCATION") -> {
                val message = getString(
                    R.string.reason_use_location,
                    getString(R.string.app_name)
                )
                ViewUtils.showConfirm(
                    activity = this,
                    message = message,
                    negativeAction = {
                        try {
                            finish()
                            System.runFinalization()
                            exitProcess(0)
                        } catch (e: Throwable) {
                        }
                    },
                    positiveAction = {
                        LocationUtils.requestLocationPermission(
                            this,
                            PermissionHelper.REQUEST_CODE,
                            "android.permission.ACCESS_FINE_LOCATION",
                            true,
                            true
                        )
                    }
                )
            }
            this is DispatchActivity -> {
            }
            this is BooksActivity -> {
            }
            else -> {
                LocationUtils.checkPlayServices(
                    this,
                    1170,
                    viewModel!!.getLocationMode(),
                    this::onLocationReady
                )
            }
        }
        // Token registration runs on the IO dispatcher on every resume, and its failures are
        // ignored.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                viewModel?.let {
                    TokenUtils.registerTokens(
                        this@AppActivity2,
                        it.repository.getFcmToken(),
                        it.repository.getMapToken()
                    )
                }
            } catch (e: Throwable) {
            }
        }
        AppLogger.logIfLoggable(logTag, "onResume")
    }

    /**
     * Iterates over a copy, so entries can be removed from the set during the loop. Each queued
     * callback goes straight to the service, bypassing the null-result error in requestLocation.
     */
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        serviceBound = true
        this.service = (service as QUpService.LocalBinder).getService()
        if (pendingLocationCallbacks.isNotEmpty()) {
            HashSet(pendingLocationCallbacks).forEach {
                pendingLocationCallbacks.remove(it)
                this.service!!.requestLocation(it)
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        serviceBound = false
    }

    override fun onStart() {
        super.onStart()
        state = 2
        // Binds on every start; onStop unbinds only if the connection arrived.
        bindService(Intent(this, QUpService::class.java), this, Context.BIND_AUTO_CREATE)
        AppLogger.logIfLoggable(logTag, "onStart")
    }

    override fun onStop() {
        state = 4
        if (serviceBound) {
            serviceBound = false
            unbindService(this)
        }
        AppLogger.logIfLoggable(logTag, "onStop")
        super.onStop()
    }

    /**
     * Clears every notification the app has posted.
     */
    fun cancelNotifications() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        manager?.cancelAll()
    }

    /**
     * The tag "direct_tag" and bookId.hashCode() must match how the notification was posted.
     */
    fun cancelNotification(bookId: String) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        manager?.cancel("direct_tag", bookId.hashCode())
    }

    /**
     * Needs shortcutManager, which onCreate sets only on Android O and later.
     */
    fun clearDynamicShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            shortcutManager!!.dynamicShortcuts.size > 0
        ) {
            shortcutManager!!.removeAllDynamicShortcuts()
        }
    }

    fun dismissLoading() {
        ViewUtils.dismissProgress()
    }

    /**
     * Goes to the header when there is one and to the activity title otherwise, capitalized either
     * way.
     */
    override fun setTitle(title: CharSequence) {
        header?.setTitle(StringCapitalizer.capitalize(title.toString()))
            ?: super.setTitle(StringCapitalizer.capitalize(title.toString()))
    }

    fun showKeyboard(view: View) {
        view.postDelayed(ShowKeyboardRunnable(view), 100L)
    }

    /**
     * The id is the rank as a string. An empty name, or Android below O, gives null. The action
     * string is parsed as a URI for a view intent.
     */
    fun buildShortcut(sl: QueueItem, rank: Int): ShortcutInfo? {
        return if (sl.name.isEmpty()) {
            null
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            null
        } else {
            ShortcutInfo.Builder(this, rank.toString())
                .setShortLabel(sl.name)
                .setLongLabel(sl.name)
                .setIcon(Icon.createWithResource(this, ContentUtils.getDrawableId(sl.icon)))
                .setIntent(Intent(Intent.ACTION_VIEW, Uri.parse(sl.action)))
                .setRank(rank)
                .build()
        }
    }

    /**
     * The rank is the index in the given list, counting skipped items: for [A, "", B], A gets rank
     * 0 and B rank 2. Only the first 4 built shortcuts are published, and an empty result leaves
     * existing ones in place.
     */
    fun publishShortcuts(shortcuts: List<QueueItem>) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val enabledShortcuts = shortcuts.mapIndexedNotNull {
                    rank: Int, sl: QueueItem -> buildShortcut(sl, rank)
            }
            if (enabledShortcuts.isNotEmpty()) {
                if (enabledShortcuts.size > 4) {
                    shortcutManager!!.dynamicShortcuts = enabledShortcuts.take(4)
                } else {
                    shortcutManager!!.dynamicShortcuts = enabledShortcuts
                }
            }
        }
    }

    /**
     * With a service, a null location shows an error instead of calling back. Without one, the
     * callback is queued, and the activity unbinds if bound and binds again; onServiceConnected
     * delivers the queued callbacks.
     */
    fun requestLocation(location: (Location) -> Unit) {
        val connected = service
        if (connected != null) {
            connected.requestLocation { result: Location? ->
                if (result != null) {
                    location(result)
                } else {
                    ViewUtils.showError(this, R.string.location_cannot_determined, true)
                }
            }
        } else {
            if (serviceBound) unbindService(this)
            pendingLocationCallbacks.add(location)
            bindService(Intent(this, QUpService::class.java), this, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * With warning=true, it shows an alert whose action opens this app's settings page and then
     * finishes. Otherwise it shows the mock-location dialog. It runs on every onCreate, so a
     * recreated screen shows it again.
     */
    class MockLocationActivity : AppCompatActivity() {
        fun checkMockLocation(intent: Intent) {
            if (intent.getBooleanExtra("warning", false)) {
                ViewUtils.showAlert(this,
                    R.string.requesting_location_access_rationale,
                    R.string.go_setting, true, {
                        try {
                            startActivity(
                                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:$packageName"))
                            )
                        } catch (ignored: Throwable) {
                        }
                        finish()
                    })
            } else LocationUtils.MockLocationDialog.newInstance(true).show(supportFragmentManager, "mockLocation")
        }
        override fun onCreate(bundle: Bundle?) {
            super.onCreate(bundle)
            checkMockLocation(intent)
        }
    }
}
