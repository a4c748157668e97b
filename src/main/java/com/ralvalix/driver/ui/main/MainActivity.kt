/*
 * Runs the driver's main screen: a four-page pager (trips, map, report, more) driven by a custom
 * bottom bar whose centre button switches the driver between available and booked off. Start-up
 * work in onCreate, later intents in onNewIntent and bus events from @Subscribe methods all end in
 * the shared view model and the page fragments reached through findPageFragment. Several RxJava
 * timers run beside this: booked-off expiry, a booking refresh every five minutes while resumed,
 * banner rotation and banner reappearance, and a thirty-second upload limit. A WebView file
 * chooser threads one pending callback through a picker dialog, permission results, activity
 * results and onResume, and every path has to resolve that callback exactly once.
 */
package com.ralvalix.driver.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager.OnPageChangeListener
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.change_password.ChangePasswordActivity
import com.ralvalix.driver.ui.dipatching.DispatchActivity
import com.ralvalix.driver.ui.dispatchinggroup.DispatchGroupActivity
import com.ralvalix.driver.ui.facemask.FaceMaskActivity
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.ralvalix.driver.ui.referral.ReferralActivity
import com.mivitra.coastcabdriver.R
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.main_act.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import unnamed.AppLogger
import unnamed.getMaskFaceSetting
import unnamed.BadgeCountEvent
import unnamed.PasswordChangeEvent
import unnamed.Banner
import unnamed.BannerDialogFragment
import unnamed.BaseFragment
import unnamed.BookOffRecord
import unnamed.BookStorage
import unnamed.BookUpdateEvent
import unnamed.Booking
import unnamed.ConnectionEvent
import unnamed.DetailsDialogFragment
import unnamed.DispatchViewModel
import unnamed.DriverData
import unnamed.DriverInfoResponse
import unnamed.EnterQueueModel
import unnamed.FileUtils
import unnamed.FinishMainEvent
import unnamed.FragmentCachePagerAdapter
import unnamed.HomeFragment
import unnamed.InboxUnread
import unnamed.JoinQueueAction
import unnamed.ContinueAction
import unnamed.KickOutQueue
import unnamed.IncompleteProfileModel
import unnamed.IntercityTrip
import unnamed.KeyValueItem
import unnamed.KickoutModel
import unnamed.MoreFragment
import unnamed.OperationEvent
import unnamed.PermissionUtils
import unnamed.ProfileEvent
import unnamed.ProfileIncompleteEvent
import unnamed.RecreateEvent
import unnamed.ReportFragment
import unnamed.SettingModel
import unnamed.StatusInfo
import unnamed.Tooltip
import unnamed.TripRemovedEvent
import unnamed.TripsChangedEvent
import unnamed.Trip
import unnamed.TripsFragment
import unnamed.TripsLoadedEvent
import unnamed.UnreadCountEvent
import unnamed.ViewUtils
import unnamed.WebViewUtils
import com.mivitra.lib.ui.bottom_navigate.SpaceItem
import com.mivitra.lib.ui.bottom_navigate.SpaceOnClickListener
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Hosts the main pager and bottom bar, reacts to launch intents and bus events, and owns the
 * booked-off, banner and WebView upload state in the fields below.
 */
class MainActivity : AppActivity2<DispatchViewModel>() {

    override fun getLayoutResId(): Int = R.layout.main_act
    override fun getViewModelClass(): Class<DispatchViewModel> = DispatchViewModel::class.java
    //Navigation bottom bar
    private var unreadBadge: View? = null
    /**
     * Meant to hold the unread badge; setUnreadBadgeCount adds the badge to it only when the badge
     * is not already one of its children.
     */
    private var badgeContainer: BottomNavigationItemView? = null
    /**
     * Set only after the bottom bar's init callback has run, so bus events that update the trips
     * badge before then are ignored instead of touching a bar that is not set up.
     */
    private var bottomBarReady = false
    /**
     * One-shot timer that fires when the current booked-off period should end; replaced by each
     * startBookOffCheck and disposed in onDestroy.
     */
    private var bookOffCheckDisposable: Disposable? = null
    /**
     * Five-minute booking refresh that runs only between onResume and onPause.
     */
    private var intercityCheckDisposable: Disposable? = null

    private var bannerDisposable: Disposable? = null
    private var bannerDialogDisposable: Disposable? = null
    private var bannerDialog: BannerDialogFragment? = null

    /**
     * The WebView's pending file-chooser callback; it must get exactly one onReceiveValue, with
     * null or an empty array for a cancel, and is set to null after each use.
     */
    private var fileUploadCallback: ValueCallback<Array<Uri>>? = null
    private var fileChooserParams: WebChromeClient.FileChooserParams? = null
    /**
     * True while a chooser result or permission result is being handled, which stops onResume from
     * resolving the callback with an empty array.
     */
    private var chooserActive = false
    /**
     * Set in onPause and read once in onResume so the return-to-booking checks run only on a real
     * return from the background and not on first start.
     */
    private var wasPaused = false

    private var uploadTimeoutDisposable: Disposable? = null
    private var uploadJob: Job? = null

    /**
     * Position of the banner on screen; it starts at -1 so the first showNextBanner moves it to 0.
     */
    private var bannerIndex = -1
    /**
     * Output location handed to the camera through EXTRA_OUTPUT; the result for request code 3 is
     * read from here and not from the returned intent.
     */
    private var cameraImageUri: Uri? = null

    /**
     * Permissions requested for the chooser with code 103, kept so onRequestPermissionsResult can
     * check that all of them were granted.
     */
    private var pendingPermissions: ArrayList<String>? = null
    private var pendingRequestCode: Int = 0

    /**
     * Minutes until the current booked-off period ends; used as the delay of the book-off timer.
     */
    private var bookOffMinutes: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Start-up order matters: when handleBookIntent hands off to a booking screen it finishes
        // this activity, so none of the later setup runs.
        startServiceIfNotRunning()
        if (handleBookIntent(intent)) return
        configureViewPager()
        // Posted to the bar's queue so the bar is set up after the current layout pass; until its
        // callback runs, bottomBarReady stays false.
        customBottomBar.post {
            configureBottomBar(savedInstanceState)
        }
        observePromoAndWeb()
        observeUnreadInbox()
        handleIntentExtras(intent)
        requestPermissions()
        requestRequiredPermissions()
        requestBatteryOptimization()
        requestData()
        observeLocation()
        checkMapMode()
        adjustLanguage()
        requestStopTime()
        // Attaching the view model comes last, after every observer above has been registered.
        viewModel!!.attach(this)
    }

    /**
     * Returns true when it has started a booking screen and finished this activity. With bookings
     * it opens the first cancelled one or else the first; with a current trip not STARTED or
     * IN_TRANSIT it opens that trip; otherwise it only shows the message of a failed update event.
     */
    private fun handleBookIntent(intent: Intent?): Boolean {
        val event1 = intent?.getSerializableExtra("event") as? BookUpdateEvent
        val currentBook = viewModel!!.currentCar
        // With a current trip only bookings matching its id and status count; without one the
        // whole booking list is used.
        val books = if (currentBook != null) viewModel!!.getBooksByStatus(currentBook.tripId, currentBook.tripStatus) else viewModel!!.bookingList
        if (books.isNotEmpty()) {
            // A booking with canceled == 1 is chosen first, so for [ok, cancelled] the second one
            // opens.
            val cancelledBooking = books.firstOrNull { it.canceled == 1 } ?: books[0]
            startActivity(
                BooksActivity.getIntentWithEvent(
                    this,
                    cancelledBooking.bookId!!,
                    null, event1,
                )
            )
            finish()
            return true
        } else if (currentBook != null &&
            currentBook.tripStatus !in arrayOf(Trip.TripStatus.STARTED, Trip.TripStatus.IN_TRANSIT)
        ) {
            startActivity(
                BooksActivity.getIntentWithEvent(
                    this,
                    currentBook.tripId!!,
                    null, event1,
                )
            )
            finish()
            return true
        } else if (event1 != null) {
            val book1 = event1.book
            if (book1.updateStatus == -1) {
                if (book1.msg.isNotEmpty()) {
                    ViewUtils.showMessage(this, book1.msg, cancelable = true)
                }
            }
        }
        return false
    }

    /**
     * Swiping is off, so pages change only through the bottom bar or code, and onPageSelected
     * keeps the drb1–drb4 buttons checked in step with the page.
     */
    private fun configureViewPager() {
        viewPager.setAllowSwipe(false)
        viewPager.adapter = MainPagerAdapter(supportFragmentManager)
        // A limit of 4 on four pages keeps every page fragment alive, which lets findPageFragment
        // reach pages that are not on screen.
        viewPager.offscreenPageLimit = 4
        viewPager.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> drb1.isChecked = true
                    1 -> drb2.isChecked = true
                    2 -> drb3.isChecked = true
                    3 -> drb4.isChecked = true
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })
    }

    /**
     * Adds the four tab items, wires clicks to pager pages and fragment refreshes, and on init
     * paints the centre button: green and rotated to 360 when driverQueueCount is 1, otherwise
     * grey at 0.
     */
    private fun configureBottomBar(savedInstanceState: Bundle?) {
        customBottomBar.initWithSaveInstanceState(savedInstanceState) {
            val centreButton = customBottomBar.centreButton ?: return@initWithSaveInstanceState
            // A driverQueueCount of 1 counts as available here, as it does in toggleBookOffButton.
            if (viewModel!!.driverQueueCount == 1) {
                ViewUtils.rotate(centreButton, 360f)
                ViewUtils.setTintColor(centreButton, R.color.green_book)
            } else {
                ViewUtils.rotate(centreButton, 0f)
                ViewUtils.setTintColor(centreButton, R.color.text_disable)
            }
            updateBadgeCount()
            bottomBarReady = true
        }
        customBottomBar.addSpaceItem(SpaceItem("", R.drawable.ic_menu_trips))
        customBottomBar.addSpaceItem(SpaceItem("", R.drawable.ic_menu_navigate))
        customBottomBar.addSpaceItem(SpaceItem("", R.drawable.ic_menu_report))
        customBottomBar.addSpaceItem(SpaceItem("", R.drawable.ic_menu_more))
        customBottomBar.setIconOnly(true)
        customBottomBar.setCentreButtonIconColorFilterEnabled(false)
        customBottomBar.setSpaceOnClickListener(object : SpaceOnClickListener {
            override fun onCentreButtonClick(view: View) {
                // Without the intercity flag the centre button does not toggle book-off and shows
                // the profile warning instead.
                if (viewModel!!.isIntercityEnabled)
                    toggleBookOffButton(view)
                else
                    showWarningProfileDialog()
            }

            override fun onItemClick(itemIndex: Int, itemName: String) {
                when (itemIndex) {
                    // Tab 0 refreshes the map location only when the map is not the current view
                    // mode (driverId not "map"); tab 1 refreshes it only when it is.
                    0 -> {
                        viewPager.setCurrentItem(0, false)
                        // Both branches look up page 1, the HomeFragment, because location and
                        // home banners belong to that page whichever tab was tapped.
                        if (viewModel!!.driverId != "map") {
                            (findPageFragment(1) as? HomeFragment)?.fetchCurrentLocation()
                            updateHomeLocation()
                        }
                    }

                    1 -> {
                        viewPager.setCurrentItem(1, false)
                        if (viewModel!!.driverId == "map") {
                            (findPageFragment(1) as? HomeFragment)?.fetchCurrentLocation()
                            updateHomeLocation()
                        }
                    }

                    2 -> {
                        viewPager.setCurrentItem(2, false)
                        (findPageFragment(2) as? ReportFragment)?.reload(null)
                    }

                    3 -> {
                        viewPager.setCurrentItem(3, false)
                        (findPageFragment(3) as? MoreFragment)?.updateStatusView()
                    }
                }
            }

            override fun onItemReselected(itemIndex: Int, itemName: String) {}
        })
        ViewUtils.show(customBottomBar)
        // In map mode the bar jumps to item 1 after 100 ms so the map tab is selected once the bar
        // is ready.
        if (viewModel!!.driverId == "map")
            viewPager.postDelayed({
                customBottomBar.changeCurrentItem(1)
            }, 100)
        showReceiveJobTooltip()
    }

    /**
     * Every non-empty banner list moves to the next banner; a promo value hides the loading view
     * and sets up the WebView.
     */
    private fun observePromoAndWeb() {
        viewModel!!.banners.observe(this, Observer { banners ->
            if (banners != null && banners.isNotEmpty()) {
                val currency = viewModel!!.currencyText
                showNextBanner(banners, currency)
            }
        })
        viewModel!!.promo.observe(this, Observer {
            ViewUtils.hideLoading()
            initWebView()
        })
    }

    /**
     * Each update of the unread inbox value refreshes the badge and the More page's dot.
     */
    private fun observeUnreadInbox() {
        unreadBadge = findViewById(R.id.unreadBadge)
        viewModel!!.inboxUnread.observe(this, Observer {
            updateUnreadBadge(it)
        })
    }

    /**
     * Collects calendar permissions that still need asking and, on API 29 only, fine and
     * background location, then asks for them all in one request with code 102; nothing is asked
     * when the list is empty.
     */
    private fun requestPermissions() {
        val permissionsToRequest = ArrayList<String>()
        if (PermissionUtils.shouldRequest(this, Manifest.permission.WRITE_CALENDAR)) {
            permissionsToRequest.add(Manifest.permission.WRITE_CALENDAR)
        }
        if (PermissionUtils.shouldRequest(this, Manifest.permission.READ_CALENDAR)) {
            permissionsToRequest.add(Manifest.permission.READ_CALENDAR)
        }
        // From API 30 a request that holds fine and background location is ignored whole.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION)
            permissionsToRequest.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        }
        if (permissionsToRequest.isNotEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                permissionsToRequest.toTypedArray(),
                102,
            )
        }
    }

    /**
     * The settings checks run at start only when getRadius() returns 1; onActivityResult 5469 also
     * runs them again.
     */
    private fun requestRequiredPermissions() {
        if (viewModel!!.getRadius() == 1) {
            checkRequiredPermissions()
        }
    }

    /**
     * From API 23, if the app is not yet exempt from battery optimization, opens the system
     * request for this package; any failure to start it is ignored.
     */
    private fun requestBatteryOptimization() {
        if (Build.VERSION.SDK_INT >= 23) {
            val mPowerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            val name = packageName
            if (!mPowerManager.isIgnoringBatteryOptimizations(name)) {
                try {
                    val intent = Intent()
                    intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                    intent.data = Uri.parse("package:$name")
                    startActivity(intent)
                } catch (ignored: Throwable) {
                }
            }
        }
    }

    private fun requestData() {
        viewModel!!.requestBookingData()
    }

    private fun observeLocation() {
        // Location work is skipped when the intent carries "isPaidCash"; createIntent adds that
        // extra only when it gets a non-null value.
        if (intent?.hasExtra("isPaidCash") == false) {
            observeLocationData()
        }
    }

    private fun checkMapMode() {
        if (viewModel!!.isMapEnabled && !viewModel!!.isIntercityEnabled) {
            if (viewModel!!.isFastMode) {
                startActivity(ChangePasswordActivity.createIntent(this, true))
            }
        }
    }

    /**
     * Compares the chosen country ISO with the device language, both lowercased; for "EN" against
     * "en" nothing happens, for "fr" against "en" the device language is pushed. A null countryIso
     * throws at the !! below.
     */
    private fun adjustLanguage() {
        val picked = viewModel!!.countryIso
        val currentLanguage = Locale.getDefault().language
        val pickedLanguage = picked!!.lowercase(Locale.US)
        val loginLanguage = currentLanguage.lowercase(Locale.US)
        if (pickedLanguage != loginLanguage) {
            viewModel!!.pushLanguage(this, currentLanguage)
        }
    }

    private fun requestStopTime() {
        checkRemainingShiftTime()
    }

    /**
     * A later intent goes through the same booking hand-off first; if none happens, it handles the
     * extras, wakes the screen and then the queue models.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (handleBookIntent(intent)) return
        handleIntentExtras(intent)
        wakeUpScreen()
        val model = intent?.getSerializableExtra("EnterQueueIntentModel") as? EnterQueueModel
        if (model != null) {
            // Each queue model switches to the map tab, passes the model to the HomeFragment and
            // cancels the notification with tag "direct_tag" and the model's hashCode as id.
            selectMapTab()
            // Action 1 joins the queue by id; action 2 passes the whole model as a join request.
            if (model.action == 1) {
                val map = findPageFragment(1) as? HomeFragment
                map?.joinQueue(model.model.queueId)
            }
            if (model.action == 2) {
                val map = findPageFragment(1) as? HomeFragment
                map?.onJoinQueueRequest(model.model)
            }
            val mNotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.cancel("direct_tag", model.model.hashCode())
        }
        val modelForceEnterQueue = intent?.getSerializableExtra("modelForceEnterQueue") as? StatusInfo
        if (modelForceEnterQueue != null) {
            selectMapTab()
            val map = findPageFragment(1) as? HomeFragment
            map?.bindQueueResult(modelForceEnterQueue)
            val mNotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.cancel(
                "direct_tag",
                modelForceEnterQueue.hashCode()
            )
        }
        val kickoutQueue = intent?.getSerializableExtra("KickoutQueue") as? KickoutModel
        if (kickoutQueue != null) {
            selectMapTab()
            val map = findPageFragment(1) as? HomeFragment
            map?.onKickedFromQueue(kickoutQueue)
            val mNotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.cancel("direct_tag", kickoutQueue.hashCode())
        }
    }

    /**
     * Works out how far into the booked-off period the driver is. Example: min 30 saved 12 minutes
     * ago gives 12 elapsed, below 30, so bookOffMinutes becomes 18 and the timer re-runs this
     * check in 18 minutes; at 30 or more it sets the status to booked in with -1.
     */
    private fun checkRemainingShiftTime() {
        val bookOffRecord = viewModel?.bookingData
        if (bookOffRecord != null) {
            val stopTime = bookOffRecord.min
            // A zero length means no timed book-off, as saved by the "until" choice, so no timer
            // is started.
            if (stopTime != 0) {
                val bookOffTime = bookOffRecord.time
                val remainingTime = System.currentTimeMillis() - bookOffTime
                val remainingTimeInMinutes = TimeUnit.MILLISECONDS.toMinutes(remainingTime)
                if (remainingTimeInMinutes >= stopTime) {
                    setBookOffStatus(true, -1)
                } else {
                    bookOffMinutes = stopTime - remainingTimeInMinutes.toInt()
                    startBookOffCheck()
                }
            }
        }
    }

    /**
     * Shows up to three settings dialogs: manual permissions, background running on OPPO devices,
     * and drawing over other apps. Each opens app settings with code 5469, and that result runs
     * this method again, so a dialog comes back while its condition still holds.
     */
    fun checkRequiredPermissions() {
        if (PermissionUtils.needsManualPermission() && viewModel!!.shouldAskPermissionSetting()) {
            ViewUtils.showSettingDialog(this, R.string.setting_permission_require, R.string.go_setting, true) {
                val intent1 = Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")
                )
                try {
                    startActivityForResult(intent1, 5469)
                } catch (ignored: Throwable) {
                }
            }
        }
        // The manufacturer string is compared ignoring case, so "OPPO" and "oppo" both match.
        if (Build.MANUFACTURER.equals("oppo", ignoreCase = true) && viewModel!!.shouldAskBackgroundSetting()) {
            ViewUtils.showSettingDialog(this, R.string.require_running_background, R.string.go_setting, true) {
                val intent1 =
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
                try {
                    startActivityForResult(intent1, 5469)
                } catch (ignored: Throwable) {

                }
            }
        }
        // Overlay permission exists only from API 23, so older devices skip this dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                ViewUtils.showSettingDialog(this, R.string.confirm_setting_system_alert, R.string.go_setting, true) {
                    val intent1 = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    )
                    try {
                        startActivityForResult(intent1, 5469)
                    } catch (ignored: Throwable) {

                    }
                }
            }
        }
    }

    /**
     * The tooltip points at the centre button and appears only when both the intercity and meter
     * flags are on.
     */
    fun showReceiveJobTooltip() {
        if (viewModel!!.isIntercityEnabled && viewModel!!.isMeterEnabled) {
            val builder = Tooltip.Builder(this)
            builder.anchorView(customBottomBar.centreButton)
            builder.text(getString(R.string.tooltip_receive_job))
            builder.contentView(R.layout.tooltip)
            builder.gravity(Gravity.TOP)
            builder.backgroundColor(Color.parseColor("#5891D8"))
            builder.animated(true)
            builder.margin(0f)
            builder.transparentOverlay(false)
            builder.build().show()
        }
    }

    /**
     * Opens the face-mask check only when the setting asks for verification on app open and the
     * view model says it is needed; it also sets the shared inForeground flag.
     */
    private fun showFaceMaskIfNeeded(config: SettingModel.DriverSetting?) {
        if (config?.needToVerify?.openApp == true) {
            if (viewModel!!.isFaceMaskRequired()) {
                inForeground = true
                startActivity(Intent(this, FaceMaskActivity::class.java))
            }
        }
    }

    /**
     * Turns HTML accept values into MIME types for the chooser. A single comma-joined value is
     * split first, so [".pdf, image/png"] gives "application/pdf" and "image/png"; extensions are
     * looked up, types without a known extension are dropped, and duplicates are kept once.
     */
    fun parseAcceptTypes(accept: Array<String>): List<String> {
        val mimeTypes = ArrayList<String>()
        val tokens = if (accept.size == 1 && accept[0].contains(",")) {
            accept[0].split(",")
        } else {
            accept.toList()
        }
        val mime = MimeTypeMap.getSingleton()
        for (item in tokens) {
            val type = item.trim()
            if (type.startsWith(".")) {
                val ext = type.substring(1)
                val mimeType = mime.getMimeTypeFromExtension(ext)
                if (mimeType != null && !mimeTypes.contains(mimeType)) {
                    mimeTypes.add(mimeType)
                }
            } else {
                if (mime.getExtensionFromMimeType(type) != null && !mimeTypes.contains(type)) {
                    mimeTypes.add(type)
                }
            }
        }
        return mimeTypes
    }

    /**
     * When the screen is off, window flags let this activity turn the screen on and show over the
     * lock screen.
     */
    fun wakeUpScreen() {
        val pm = getSystemService(POWER_SERVICE) as? PowerManager ?: return
        val screenOn = pm.isScreenOn
        if (!screenOn) {
            val win = window ?: return
            win.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
    }

    /**
     * Code 3 is the camera, 5 the file picker and 5469 the return from settings; all three chooser
     * paths end by resolving fileUploadCallback or leaving it to onResume.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        when (requestCode) {
            3 -> {
                val imageUri = cameraImageUri
                // The camera returns no URI of its own, so the result is the saved cameraImageUri;
                // cancelling or a missing URI resolves the callback with null.
                if (resultCode == RESULT_OK && imageUri != null) {
                    fileUploadCallback?.onReceiveValue(arrayOf(imageUri))
                } else {
                    fileUploadCallback?.onReceiveValue(null)
                }
                fileUploadCallback = null
            }

            5 -> {
                // A picker result with no callback waiting or no intent is ignored; a non-OK
                // result leaves chooserActive false, so onResume resolves the callback with an
                // empty array.
                if (fileUploadCallback == null) return
                if (intent == null) return
                if (resultCode == RESULT_OK) {
                    // Set before onResume runs so the upload below keeps its callback while it
                    // resolves the path.
                    chooserActive = true
                    val originalUri = intent.data
                    if (originalUri != null) {
                        showLoadingDialog()
                        // Path lookup and logging run on the IO dispatcher under a thirty-second
                        // timeout; the callback itself is resolved back on the main thread.
                        uploadJob = lifecycleScope.launch(Dispatchers.IO) {
                            startUploadTimeout()
                            val result = FileUtils.getPath(this@MainActivity, originalUri)
                            val uris = if (result != null && result.isNotEmpty()) {
                                // A resolved file path goes through CropActivity's URI helper, and
                                // originalUri is used if that throws; without a path the original
                                // URI is granted and returned as is.
                                val cropUri = runCatching {
                                    CropActivity.Companion().getUriForFile(this@MainActivity, File(result))
                                }.getOrDefault(originalUri)
                                grantUriPermission(packageName, cropUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                arrayOf(cropUri)
                            } else {
                                grantUriPermission(packageName, originalUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                arrayOf(originalUri)
                            }
                            val params = JSONObject()
                            val currentProvider = FileUtils.getProviderName(this@MainActivity, originalUri)
                            params.put("provider", currentProvider)
                            params.put("authority", originalUri.authority)
                            AppLogger.log("tAG", "SignUpUpload", params)
                            // Cancelling the timeout before switching to main keeps its timer from
                            // also resolving the callback.
                            cancelUploadTimeout()

                            withContext(Dispatchers.Main) {
                                fileUploadCallback?.onReceiveValue(uris)
                                fileUploadCallback = null
                            }
                        }
                    }
                }
            }

            5469 -> {
                checkRequiredPermissions()
            }
        }
    }

    /**
     * Back goes first to the page fragment, then to the WebView or tab handling, and only when
     * neither takes it to the default back.
     */
    override fun onBackPressed() {
        val currentFragment = getCurrentPageFragment()
        val isPopup = currentFragment?.handleBackPressed() ?: false
        if (!isPopup && !handleWebViewBack())
            super.onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Code 103 is the chooser's own camera and storage request; other codes go to the
        // superclass.
        if (requestCode == 103) {
            // The permission dialog pauses this activity, so this flag keeps onResume from
            // resolving the callback with an empty array.
            chooserActive = true
            val allGranted = PermissionUtils.isAllGranted(permissions, grantResults, pendingPermissions!!.toTypedArray())
            if (allGranted) {
                // The saved code is read before being reset to -1 so the chooser restarts with the
                // type the user picked.
                val savedRequestCode = pendingRequestCode
                pendingRequestCode = -1
                startFileChooser(savedRequestCode)
            } else {
                fileUploadCallback?.onReceiveValue(null)
                fileUploadCallback = null
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * After a return from the background, a pending booking opens its screen and finishes this
     * one; otherwise stored group or single dispatch ids open their screens. It then resolves any
     * chooser left without a result, refreshes map data on the map-mode tab and restarts the
     * booking refresh.
     */
    override fun onResume() {
        super.onResume()
        val wasBackground = wasPaused
        wasPaused = false
        if (wasBackground) {
            val currentBook = viewModel!!.currentCar
            val books = if (currentBook != null) viewModel!!.getBooksByStatus(currentBook.tripId, currentBook.tripStatus) else viewModel!!.bookingList
            if (books.isNotEmpty()) {
                val cancelledBooking = books.firstOrNull { it.canceled == 1 } ?: books[0]
                startActivity(BooksActivity.createIntent(this, cancelledBooking.bookId!!))
                finish()
                return
            } else {
                // Both checks below can start an activity, first the group dispatch for the first
                // stored id and then the single dispatch.
                val groupBooking = BookStorage.getBookIds()
                if (groupBooking.isNotEmpty())
                    startActivity(DispatchGroupActivity.createIntent(this, groupBooking[0]))
                val single = BookStorage.getCurrentBookId()
                if (!single.isNullOrEmpty())
                    startActivity(DispatchActivity.createIntent(this, single))
            }
        }
        // A chooser that came back with nothing handled, or was left by leaving the app, gets an
        // empty array so the WebView can open the chooser again.
        if (!chooserActive) {
            fileUploadCallback?.onReceiveValue(arrayOf())
            fileUploadCallback = null
        }
        chooserActive = false
        val currentTab = viewPager?.currentItem
        val mapModeIndex = getViewModeFlag()
        // Only the tab that holds the map in this view mode reloads location, 200 ms later, and
        // home banners.
        if (currentTab != null && currentTab == mapModeIndex) {
            (viewPager as? ViewGroup)?.postDelayed({
                (findPageFragment(1) as? HomeFragment)?.fetchCurrentLocation()
            }, 200)
            // Home banners reload unless a banner dialog exists and is showing.
            if (bannerDialog != null) {
                if (bannerDialog?.dialog?.isShowing == false) {
                    updateHomeLocation()
                }
            } else {
                updateHomeLocation()
            }
        }
        startIntercityCheck()
    }

    /**
     * The banner dialog is dismissed and cleared before state is saved; any exception from dismiss
     * is swallowed, and showBanner builds a new dialog later.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        runCatching {
            bannerDialog?.dismiss()
        }
        bannerDialog = null
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        // Marks the pause for onResume and stops the five-minute refresh so it runs only while
        // resumed.
        wasPaused = true
        stopIntercityCheck()
        super.onPause()
    }

    override fun onDestroy() {
        bookOffCheckDisposable?.dispose()
        bannerDisposable?.dispose()
        bannerDialogDisposable?.dispose()
        super.onDestroy()
    }

    /**
     * Gives the tab index of the map view: 1 when driverId is "map", 0 otherwise.
     */
    private fun getViewModeFlag(): Int = if (viewModel!!.driverId == "map") 1 else 0

    /**
     * The old interval is disposed first so resuming twice never leaves two running; booking data
     * reloads every 300000 ms, five minutes, and errors are ignored.
     */
    fun startIntercityCheck() {
        stopIntercityCheck()

        intercityCheckDisposable = Observable.interval(
            300000L, TimeUnit.MILLISECONDS
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                viewModel!!.requestBookingData()
            }, { })
    }

    /**
     * Records the campaign only when the intent came from a notification and has a campaign id;
     * one second later a notification launch selects tab 0.
     */
    fun handleNotificationIntent(intent: Intent?) {
        val isFromNotification = intent?.getBooleanExtra("is_from_notification", false) == true
        val campaignId = intent?.getStringExtra("campaignId")
        if (isFromNotification && !campaignId.isNullOrEmpty()) {
            viewModel?.trackNotify(campaignId)
        }
        viewPager.postDelayed({
            if (intent?.getBooleanExtra("is_from_notification", false) == true) {
                customBottomBar?.changeCurrentItem(0)
            }
        }, 1000)
    }

    /**
     * Sends the status change and reacts to each result: 1 or 2 update the centre button, 3, 4 and
     * 5 show their error toasts, and other values change nothing.
     */
    fun setBookOffStatus(isBookOff: Boolean, autoBookOffTime: Int) {
        viewModel!!.changeStatus(isBookOff, autoBookOffTime).observe(this, Observer<Int> {
            if (it == 1 || it == 2) {
                updateStatusButton(it)
            } else if (it == 3) {
                ViewUtils.showToast(this, R.string.error_over_shift, false)
            } else if (it == 4) {
                ViewUtils.showToast(this, R.string.error_book_off, false)
            } else if (it == 5) {
                ViewUtils.showToast(this, R.string.license_plate_required, false)
            }
        })
    }

    /**
     * Mode 1 means available: the book-off timer stops, the saved record is cleared and the button
     * turns green. Any other mode leaves it grey and starts the book-off timer.
     */
    private fun updateStatusButton(mode: Int) {
        customBottomBar.centreButton?.let { view ->
            ViewUtils.setTintColor(view, R.color.text_disable)
            if (mode == 1) {
                stopBookOffCheck()
                viewModel!!.saveBookOffRecord(null)
                ViewUtils.setTintColor(view, R.color.green_book)
            } else {
                startBookOffCheck()
            }
            updateStatusLabel(R.string.status_available, R.drawable.bg_status_available, mode)
            (findPageFragment(1) as? HomeFragment)?.applyStatus(mode)
            (findPageFragment(0) as? TripsFragment)?.updateStatusText(mode)
        }
    }

    /**
     * Only mode 1 shows the label, and it hides again after 2000 ms; the null check covers a view
     * gone by then.
     */
    fun updateStatusLabel(textId: Int, drawableId: Int, mode: Int) {
        if (mode == 1) {
            tv_status.setText(textId)
            tv_status.setBackgroundResource(drawableId)
            ViewUtils.show(tv_status)
            tv_status.postDelayed({
                ViewUtils.hide(tv_status ?: return@postDelayed)
            }, 2000)
        }
    }

    /**
     * Offers until-further-notice, 15, 30 and 60 minutes; each choice saves the length and start
     * time, sends the status and closes the dialog, while "No" only closes it.
     */
    fun showBookOffDialog(isBookOff: Boolean) {
        val builder = ViewUtils.createDialogBuilder(this)
        val dialogView = layoutInflater.inflate(R.layout.dialog_confirm_book_off, null, false)

        val btnNo = dialogView.findViewById<TextView>(R.id.btnNo)
        val btn15min = dialogView.findViewById<TextView>(R.id.btn15Min)
        val btn30min = dialogView.findViewById<TextView>(R.id.btn30Min)
        val btn1hour = dialogView.findViewById<TextView>(R.id.btn1Hour)
        val btnUntil = dialogView.findViewById<TextView>(R.id.btnUntil)
        builder.setView(dialogView)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)

        ViewUtils.onClick(btnNo) { dialog.dismiss() }
        btn15min.text = getString(R.string.format_min, "15")
        btn30min.text = getString(R.string.format_min, "30")
        btn1hour.text = getString(R.string.format_hour, "1")

        ViewUtils.onClick(btnUntil) { applyBookOffDuration(isBookOff, dialog, 0) }
        ViewUtils.onClick(btn15min) { applyBookOffDuration(isBookOff, dialog, 15) }
        ViewUtils.onClick(btn30min) { applyBookOffDuration(isBookOff, dialog, 30) }
        ViewUtils.onClick(btn1hour) { applyBookOffDuration(isBookOff, dialog, 60) }

        dialog.show()
    }

    /**
     * The record saved here is what checkRemainingShiftTime later reads; 0 minutes, the "until"
     * choice, means it never expires on its own.
     */
    private fun applyBookOffDuration(isBookOff: Boolean, dialog: AlertDialog, minutes: Int) {
        bookOffMinutes = minutes
        val timestamp = System.currentTimeMillis()
        val bookOffRecord = BookOffRecord(minutes, timestamp)
        viewModel!!.saveBookOffRecord(bookOffRecord)
        setBookOffStatus(isBookOff, minutes)
        dialog.dismiss()
    }

    /**
     * The booking is reported as received together with the location found when the request
     * completes.
     */
    fun assignBookWithLocation(booking: Booking) {
        requestLocation { location ->
            viewModel?.notifyReceived(booking, booking.bookFrom, location, false)
        }
    }

    /**
     * A count of 1 means the driver is available: the button turns back to 0 and the duration
     * dialog opens. Any other count sends booked-in at once with -1 and turns the button to 360.
     */
    private fun toggleBookOffButton(view: View) {
        val count = viewModel!!.driverQueueCount
        val isBookOff = count == 1
        ViewUtils.rotate(view, if (isBookOff) 0f else 360f)
        toggleBookOff(isBookOff)
    }

    /**
     * isBookOff true leads to the dialog with false passed on; false leads straight to
     * setBookOffStatus(true, -1).
     */
    private fun toggleBookOff(isBookOff: Boolean) {
        if (isBookOff) {
            showBookOffDialog(!isBookOff)
        } else {
            setBookOffStatus(!isBookOff, -1)
        }
    }

    /**
     * Replaces any running timer with one that fires after bookOffMinutes minutes on the main
     * thread and checks again; 0 minutes fires at once.
     */
    fun startBookOffCheck() {
        bookOffCheckDisposable?.dispose()
        bookOffCheckDisposable = Observable.timer(
            bookOffMinutes.toLong(), TimeUnit.MINUTES
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                checkRemainingShiftTime()
            }, { })
    }

    /**
     * Disposes the timer when it is still live and sets status 1 on the map and trips pages.
     */
    fun stopBookOffCheck() {
        if (bookOffCheckDisposable != null && !bookOffCheckDisposable!!.isDisposed) {
            bookOffCheckDisposable?.dispose()
            Log.d("stopCheckBookOff", "Stopped")
        }

        val homeFrag = findPageFragment(1) as? HomeFragment
        homeFrag?.applyStatus(1)
        val tripFrag = findPageFragment(0) as? TripsFragment
        tripFrag?.updateStatusText(1)
    }

    fun stopIntercityCheck() {
        if (intercityCheckDisposable != null && !intercityCheckDisposable!!.isDisposed) {
            intercityCheckDisposable?.dispose()
            Log.d("getDataCheckIntercity", "Stopped")
        }
    }

    /**
     * WebView debugging is on only in debuggable builds. The page's file requests come to
     * onShowFileChooser, and page script can call showMessageInNative through the JSBridge object.
     */
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun initWebView() {
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        mWebView?.let {
            ViewUtils.show(it)
        }
        WebViewUtils.configure(mWebView)
        mWebView.webViewClient = WebViewClient()
        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // Returning true makes the app responsible for the callback, so an older callback
                // still waiting is first resolved with null before the new one is stored.
                chooserActive = false
                if (fileUploadCallback != null) {
                    fileUploadCallback?.onReceiveValue(null)
                    fileUploadCallback = null
                }
                fileUploadCallback = filePathCallback
                this@MainActivity.fileChooserParams = fileChooserParams
                showAvatarPickerDialog()
                return true
            }
        }
        mWebView.addJavascriptInterface(JsBridge(), "JSBridge")
        val url = viewModel!!.bookingUrl
        if (!url.isNullOrEmpty()) {
            mWebView.loadUrl(url)
        }
    }

    /**
     * Camera and storage permissions are checked first; if any is missing they are requested with
     * code 103 and the chooser restarts from onRequestPermissionsResult. Otherwise code 3 opens
     * the camera and 5 the content picker.
     */
    private fun startFileChooser(requestCode: Int) {
        val permissions = ArrayList<String>()
        pendingPermissions = permissions
        if (PermissionUtils.shouldRequest(this, Manifest.permission.CAMERA)) {
            permissions.add(Manifest.permission.CAMERA)
        }
        if (PermissionUtils.shouldRequest(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (permissions.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, pendingPermissions!!.toTypedArray(), 103)
            // The request code is saved for the permission result to reuse.
            pendingRequestCode = requestCode
            return
        }
        val intent = Intent()
        when (requestCode) {
            3 -> {
                try {
                    // If the helper throws, cameraImageUri keeps its earlier value.
                    cameraImageUri = CropActivity.Companion().getUriForFile(this, null)
                } catch (ignored: Throwable) {
                }
                intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                intent.action = MediaStore.ACTION_IMAGE_CAPTURE
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
            }

            5 -> {
                intent.action = Intent.ACTION_GET_CONTENT
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "*/*"
                val accept = fileChooserParams?.acceptTypes ?: arrayOf()
                val mimeTypes = parseAcceptTypes(accept)
                if (mimeTypes.isNotEmpty()) {
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
                }
            }
        }
        try {
            startActivityForResult(intent, requestCode)
        } catch (ignored: ActivityNotFoundException) {
            fileUploadCallback?.onReceiveValue(null)
            fileUploadCallback = null
        }
    }

    /**
     * Replaces any earlier timeout; after 30 seconds it resolves the callback with null, cancels
     * the upload job if it is still running and shows an error toast on the main thread.
     */
    private fun startUploadTimeout() {
        cancelUploadTimeout()
        uploadTimeoutDisposable =
            Observable.timer(30L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    fileUploadCallback?.onReceiveValue(null)
                    fileUploadCallback = null
                    runCatching {
                        if (uploadJob?.isActive == true) {
                            uploadJob?.cancel()
                        }
                    }
                    ViewUtils.showToast(this, R.string.error_update_image_instruction, true)
                }, { })
    }

    private fun cancelUploadTimeout() {
        if (uploadTimeoutDisposable != null && !uploadTimeoutDisposable!!.isDisposed) {
            uploadTimeoutDisposable?.dispose()
        }
    }

    /**
     * JavaScript interface calls come in on a background thread, so the message dialog is posted
     * to the UI thread.
     */
    fun onNativeMessage(it: String) {
        runOnUiThread { ViewUtils.showMessage(this, it) }
    }

    /**
     * Dismisses the banner dialog and, after the configured delay, reloads home banners if the
     * map-mode tab is showing. Type "min" with 5 gives 300000 ms, anything else counts seconds so
     * 5 gives 5000 ms, and a missing value gives 0.
     */
    private fun scheduleBannerDialog() {
        bannerDialog?.dismiss()
        bannerDialog = null
        val bannerSetting = viewModel!!.repository.getPreferences()
        val timeout = if (bannerSetting?.displayBannerAgainAfterType == "min") (bannerSetting.displayBannerAgainAfter ?: 0) * 60_000L
            else ((bannerSetting?.displayBannerAgainAfter ?: 0) * 1000L)
        if (bannerDialogDisposable != null && !bannerDialogDisposable!!.isDisposed) {
            bannerDialogDisposable?.dispose()
        }
        bannerDialogDisposable = Observable.timer(timeout, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                val mode = viewPager?.currentItem
                if (mode != null && mode == getViewModeFlag()) {
                    updateHomeLocation()
                }
            }, { })
    }

    /**
     * The banner load is skipped when the activity is finishing by the time the location arrives.
     */
    private fun updateHomeLocation() {
        requestLocation { loc ->
            if (!isFinishing) {
                viewModel?.loadBanners(Banner.Type.HOME, loc)
            }
        }
    }

    /**
     * Wraps around the list: with 3 banners, 3 becomes 0 and -1 becomes 2.
     */
    private fun showBannerAt(newCount: Int, banners: List<Banner>, currency: String?) {
        if (newCount > banners.size - 1) {
            bannerIndex = 0
        } else if (newCount < 0) {
            bannerIndex = banners.size - 1
        } else {
            bannerIndex = newCount
        }
        showBanner(banners, banners[bannerIndex], currency, bannerIndex)
    }

    /**
     * Moves one step forward; showBannerAt wraps past the end back to 0.
     */
    private fun showNextBanner(banners: List<Banner>, currency: String?) {
        bannerIndex++
        showBannerAt(bannerIndex, banners, currency)
    }

    /**
     * Stores the index and stops any rotation timer before the check, so a banner that should not
     * show leaves nothing scheduled. The image is preloaded first, and the dialog is shown or
     * updated only afterwards.
     */
    fun showBanner(banners: List<Banner>, banner: Banner, currencyText: String?, count: Int) {
        bannerIndex = count
        // The image path is currencyText followed by the banner's imageUrl.
        val path = currencyText + banner.imageUrl
        val show = viewModel!!.shouldShowBanner(viewModel!!.bannerTypeValue)

        cancelBannerRefresh()
        if (!show) {
            return
        }

        bannerDialog?.resetTimer()
        ViewUtils.preloadImage(this, path) {

            // only while the activity is in one of the visible states
            if (!arrayOf(3, 1, 2).contains(state)) {
                return@preloadImage
            }

            // With more than one banner the next one follows after this banner's duration in
            // seconds; a single banner stays put.
            if (banners.size > 1) {
                bannerDisposable = Observable.timer(
                    banner.duration.toLong(),
                    TimeUnit.SECONDS
                )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ showNextBanner(banners, currencyText) }, { })
            }

            // A new dialog opens only when none exists and the WebView is hidden, so banners never
            // cover the web page.
            if (bannerDialog == null && mWebView.visibility == View.GONE) {
                bannerDialog = BannerDialogFragment()
                bannerDialog?.setActionEnabled(viewModel!!.isIntercityEnabled)
                bannerDialog?.setListener(object : BannerDialogFragment.Listener {
                    // The arrows step one place from the current index and wrap at both ends.
                    override fun onPrevious() {
                        showBannerAt(bannerIndex - 1, banners, currencyText)
                    }

                    override fun onNext() {
                        showBannerAt(bannerIndex + 1, banners, currencyText)
                    }

                    // Closing records the close, stops rotation and starts the reappearance delay.
                    override fun onClose() {
                        bannerClosed(viewModel!!.bannerTypeValue)
                        cancelBannerRefresh()
                        scheduleBannerDialog()
                    }
                })
                bannerDialog?.show(supportFragmentManager, "banners")
            }
            // The dialog gets the path, the banner, the list size and the banner's position in the
            // list.
            bannerDialog?.bindBanner(
                path,
                banner, banners.size, banners.indexOf(
                    banner
                )
            )
        }
    }

    /**
     * Disposes the rotation timer when it is still live.
     */
    private fun cancelBannerRefresh() {
        if (bannerDisposable != null && !bannerDisposable!!.isDisposed) {
            bannerDisposable?.dispose()
        }
    }

    /**
     * Shows the driver's status with the auth token; action 1 opens the profile update, and the
     * listener returns true for every action.
     */
    private fun showWarningProfileDialog() {
        val dialogFragment = DetailsDialogFragment().apply {
            setStatus(this@MainActivity.viewModel!!.statusText)
            setToken(this@MainActivity.viewModel!!.authToken)
            setOnActionListener { action: Int ->
                if (action == 1) {
                    this@MainActivity.viewModel!!.openProfileUpdate()
                }
                true
            }
        }
        dialogFragment.show(supportFragmentManager, "warning_profile")
    }

    /**
     * With intercity on, the referral screen opens only for a valid license; without intercity the
     * profile warning shows.
     */
    fun openReferralOrProfile() {
        if (viewModel!!.isIntercityEnabled) {
            if (viewModel!!.isLicenseValid) {
                val intent = Intent(this, ReferralActivity::class.java)
                startActivity(intent)
            }
        } else {
            showWarningProfileDialog()
        }
    }

    @SuppressLint("InflateParams")
    private fun showAvatarPickerDialog() {
        val view = layoutInflater.inflate(R.layout.more_profile_avatar_dialog, null)
        val dialog = ViewUtils.createBottomSheetDialog(this)

        val btnTake = view.findViewById<Button>(R.id.btnTakePhoto)
        val btnLib = view.findViewById<Button>(R.id.btnLibrary)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)

        dialog.setCancelable(false)
        ViewUtils.onClick(btnTake) {
            dialog.dismiss()
            startFileChooser(3)
        }
        ViewUtils.onClick(btnLib) {
            dialog.dismiss()
            startFileChooser(5)
        }
        ViewUtils.onClick(btnCancel) {
            dialog.dismiss()
            fileUploadCallback?.onReceiveValue(null)
            fileUploadCallback = null
        }
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Handles one intent's extras in turn: notification tracking, posted shortcut actions, a deep
     * link, a booking update, a popup and an incomplete profile.
     */
    fun handleIntentExtras(intent: Intent?) {
        handleNotificationIntent(intent)
        // Shortcut and notification actions run once the bottom bar is set up.
        customBottomBar.post(ActionIntentRunnable(intent, this))
        val data = intent?.dataString
        // The link is started only when parseDeepLink returns an intent.
        if (!data.isNullOrEmpty()) {
            if (ViewUtils.parseDeepLink(data, this) != null) {
                startActivity(ViewUtils.parseDeepLink(data, this))
            }
        }

        val event = intent?.getSerializableExtra("event") as? BookUpdateEvent
        if (event != null) {
            val book = event.book
            // Update events other than the failed -1 open the booking and select the trips tab.
            if (book.updateStatus != -1) {
                openBook(book.bookId!!)
                customBottomBar?.changeCurrentItem(0)
            }
        }

        val popModel = intent?.getSerializableExtra("PopUpModel") as KeyValueItem?
        if (popModel != null)
            showPopup(popModel)
        val incompleteModel = intent?.getSerializableExtra("IncompleteProfileIntent")
        if (incompleteModel is IncompleteProfileModel) {
            viewModel!!.openProfileUpdate()
        }
    }

    /**
     * Shows the badge only for counts above 0 and adds it to the container when it is not already
     * a child.
     */
    fun setUnreadBadgeCount(count: Int) {
        val badge = unreadBadge ?: return
        badge.visibility = if (count > 0) View.VISIBLE else View.GONE
        val index = badgeContainer?.indexOfChild(badge)
        if (index != null && index == -1) {
            badgeContainer?.addView(badge)
        }
    }

    private fun updateUnreadBadge(unread: InboxUnread?) {
        if (unread != null) {
            setUnreadBadgeCount(unread.unread)
            // More's inbox dot reads the count just stored.
            (findPageFragment(3) as? MoreFragment)?.takeIf { it.view != null }?.refreshBadges()
        }
    }

    /**
     * Opens the booking screen for one booking id.
     */
    private fun openBook(bookId: String) {
        startActivity(BooksActivity.createIntent(this, bookId))
    }

    fun selectMapTab() {
        viewPager.setCurrentItem(1, false)
    }

    /**
     * Returns the page shown now as a BaseFragment, or null when the adapter has no such fragment.
     */
    fun getCurrentPageFragment(): BaseFragment<*>? {
        val adapter = viewPager.adapter as? MainPagerAdapter
        val fragment = adapter?.getFragment(viewPager.currentItem)
        return fragment as? BaseFragment<*>
    }

    private fun findPageFragment(position: Int): BaseFragment<*>? {
        val adapter = viewPager.adapter as? MainPagerAdapter
        val fragment = adapter?.getFragment(position)
        return fragment as? BaseFragment<*>
    }

    /**
     * Returns true when it took the back press. A visible WebView goes back in history or, with
     * none, asks before hiding; otherwise any tab but 0 returns to tab 0, and tab 0 lets the
     * activity close.
     */
    fun handleWebViewBack(): Boolean {
        if (mWebView.visibility == View.VISIBLE) {
            if (mWebView.canGoBack()) {
                mWebView.goBack()
            } else {
                ViewUtils.showQuestionDialog(this, R.string.confirm_close_webview) {
                    ViewUtils.hide(mWebView)
                }
            }
            return true
        }
        if (viewPager.currentItem == 0) {
            return false
        }
        viewPager.setCurrentItem(0, false)
        return true
    }

    /**
     * The trips tab badge shows trip and offer counts added together, so 2 trips and 1 offer show
     * 3; a total of 0 hides it.
     */
    private fun updateBadgeCount() {
        val count = viewModel!!.tripBadgeCount + viewModel!!.offerBadgeCount
        if (count > 0) {
            showBadge(count)
        } else {
            hideBadge()
        }
    }

    fun showBadge(count: Int) {
        customBottomBar.showBadgeAtIndex(0, count, ViewUtils.getColorCompat(this, R.color.badge_background_color))
        (findPageFragment(0) as? TripsFragment)?.showFirstDot()
    }

    /**
     * Errors from the bar or fragment are swallowed, so hiding is harmless before the bar is
     * ready.
     */
    fun hideBadge() {
        try {
            customBottomBar.hideBadgeAtIndex(0)
            (findPageFragment(0) as? TripsFragment)?.hideFirstDot()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Runs only with intercity on; a null location stops it, and the mask setting is fully
     * collected before the driver setting is observed.
     */
    fun observeLocationData() {
        if (!viewModel!!.isIntercityEnabled) {
            return
        }
        requestLocation { location ->
            if (location == null) return@requestLocation
            lifecycleScope.launch {
                // The fleet's face-mask rule where the driver is, stored before the check below reads it.
                viewModel?.getMaskFaceSetting(location)?.collect { }
                viewModel?.getDriverSetting(location)?.observe(this@MainActivity, Observer {
                    showFaceMaskIfNeeded(it)
                })
            }
        }
    }

    @Subscribe
    @Throws(JSONException::class)
    fun onProfileEvent(event: ProfileEvent) {
        viewModel!!.reloadProfile(this)
    }

    @Subscribe
    fun onBadgeCountEvent(event: BadgeCountEvent) {
        updateBadgeCount()
    }

    @Subscribe
    fun onNewInbox(newInboxEvent: UnreadCountEvent) {
        setUnreadBadgeCount(newInboxEvent.count)
    }

    @Subscribe
    fun onTripsChanged(event: TripsChangedEvent) {
        if (bottomBarReady) {
            updateBadgeCount()
        }
    }

    @Subscribe
    fun onTripsLoaded(event: TripsLoadedEvent) {
        if (bottomBarReady) {
            updateBadgeCount()
        }
    }

    @Subscribe
    fun onBookUpdate(event: BookUpdateEvent) {
        // Update status 5 reports the booking as received with a location and skips the badge
        // refresh.
        if (event.book.updateStatus == 5) {
            assignBookWithLocation(event.book)
            return
        }
        if (bottomBarReady) {
            updateBadgeCount()
        }
    }

    @Subscribe
    fun onTripRemoved(event: TripRemovedEvent) {
        (findPageFragment(0) as? TripsFragment)?.setupTabs()
        if (bottomBarReady) {
            updateBadgeCount()
        }
    }

    @Subscribe
    fun onRecreate(event: RecreateEvent) {
        recreate()
    }

    @Subscribe
    fun onOperation(operation: OperationEvent) {
        updateStatusButton(operation.status)
    }

    /** A required password change that was made or refused signs the driver out. */
    @Subscribe
    fun onPasswordChange(event: PasswordChangeEvent) {
        // Without shouldLogout the event is ignored; otherwise the service stops before signing
        // out.
        if (!event.shouldLogout) return
        stopService()
        signOut(null)
    }

    @Subscribe
    fun onCloseEvent(event: FinishMainEvent) {
        finish()
    }

    @Subscribe
    fun onProfileIncomplete(model: ProfileIncompleteEvent) {
        // Sets the trip filter to "inProgress", refreshes the review banners and status view, asks
        // to finish the profile and, with notifications enabled, cancels the notification whose id
        // is the event's hashCode.
        viewModel!!.setTripFilter("inProgress")
        (findPageFragment(0) as? TripsFragment)?.updateReviewBanner()
        (findPageFragment(1) as? HomeFragment)?.updateReviewBanner()
        (findPageFragment(3) as? MoreFragment)?.updateStatusView()
        ViewUtils.showConfirmDialog(this, R.string.profile_incomplete, R.string.txt_continue) {
            viewModel!!.openProfileUpdate()
        }
        if (viewModel!!.getAppSetting()?.isNotificationEnabled == true) {
            val mNotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            mNotificationManager.cancel("direct_tag", model.hashCode())
        }
    }

    @Subscribe
    fun onDriverInfoResponse(response: DriverInfoResponse) {
        (findPageFragment(0) as? TripsFragment)?.updateReviewBanner()
        (findPageFragment(1) as? HomeFragment)?.updateReviewBanner()
        (findPageFragment(3) as? MoreFragment)?.updateStatusView()
        // New driver info refreshes banners, the tooltip and, with intercity on, sends booked-in
        // with -1.
        showReceiveJobTooltip()
        if (viewModel!!.isIntercityEnabled) {
            setBookOffStatus(true, -1)
        }
    }

    @Subscribe
    fun onConnectionEvent(event: ConnectionEvent) {
        // Only "reconnect" acts: it reloads location data while inForeground is set and checks the
        // book-off expiry again.
        if (event.state == "reconnect") {
            if (inForeground) {
                observeLocationData()
            }
            checkRemainingShiftTime()
        }
    }

    private inner class JsBridge {
        @JavascriptInterface
        fun showMessageInNative(message: String) {
            onNativeMessage(message)
        }
    }

    /**
     * Pages 0 to 3 are trips, map, report and more; any other index also gives More, and the count
     * stays 4.
     */
    private inner class MainPagerAdapter(manager: FragmentManager) : FragmentCachePagerAdapter<Fragment>(manager) {

        override fun getItem(i: Int): Fragment {
            return when (i) {
                0 -> TripsFragment()
                1 -> HomeFragment()
                2 -> ReportFragment()
                else -> MoreFragment()
            }
        }

        override fun getCount(): Int = 4
    }

    companion object {
        /**
         * Shared across instances; set by showFaceMaskIfNeeded and read when the connection comes
         * back.
         */
        var inForeground = false

        // Access for the screen's listener classes.
        // setBookOffStatus's flag is the checked status button: true books in
        fun setBookOffStateFor(activity: MainActivity, isBookOff: Boolean) = activity.setBookOffStatus(!isBookOff, 0)
        /**
         * Lets code outside this class call private members of a given instance.
         */
        fun getFragmentAt(activity: MainActivity, position: Int) = activity.findPageFragment(position)
        fun showWarningProfile(activity: MainActivity) = activity.showWarningProfileDialog()
        fun closeBanner(activity: MainActivity) = activity.bannerDialog?.dismiss()
        fun getBannerDialog(activity: MainActivity) = activity.bannerDialog
        fun cancelBannerRefreshFor(activity: MainActivity) = activity.cancelBannerRefresh()
        fun scheduleBannerDialogFor(activity: MainActivity) = activity.scheduleBannerDialog()
        fun getBannerIndex(activity: MainActivity) = activity.bannerIndex
        fun setBannerIndex(activity: MainActivity, index: Int) { activity.bannerIndex = index }
        fun showBannerAtIndex(activity: MainActivity, index: Int, banners: List<Banner>, currency: String?) = activity.showBannerAt(index, banners, currency)
        fun getFileUploadCallback(activity: MainActivity) = activity.fileUploadCallback
        fun setFileUploadCallback(activity: MainActivity, callback: ValueCallback<Array<Uri>>?) { activity.fileUploadCallback = callback }
        fun startFileChooserFor(activity: MainActivity, requestCode: Int) = activity.startFileChooser(requestCode)
        /**
         * Wraps the mask setting in a new DriverSetting so it follows the same verification check.
         */
        fun showFaceMaskFor(activity: MainActivity, setting: DriverData.MaskFaceSetting?) =
            activity.showFaceMaskIfNeeded(SettingModel.DriverSetting().also { it.needToVerify = setting })

        /**
         * Every builder starts a new task and clears activities above an existing MainActivity;
         * "isPaidCash" is added only when given, and its presence skips location work in onCreate.
         */
        fun createIntent(context: Context, isPaidCash: Boolean? = null): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            if (isPaidCash != null)
                intent.putExtra("isPaidCash", isPaidCash)
            return intent
        }

        /**
         * The "modelForceEnterQueue" extra is read in onNewIntent and passed to the map page.
         */
        fun createForceEnterQueueIntent(context: Context, model: StatusInfo): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("modelForceEnterQueue", model)
            return intent
        }

        /**
         * onNewIntent reads the "KickoutQueue" extra as a KickoutModel.
         */
        fun createKickoutIntent(context: Context, model: KickoutModel): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("KickoutQueue", model)
            return intent
        }

        /**
         * handleIntentExtras opens the profile update when it finds this model.
         */
        fun createIncompleteProfileIntent(context: Context, model: IncompleteProfileModel): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("IncompleteProfileIntent", model)
            return intent
        }

        /**
         * onNewIntent reads the model's action, 1 or 2, to choose how the map page joins the
         * queue.
         */
        fun createEnterQueueIntent(context: Context, model: EnterQueueModel): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("EnterQueueIntentModel", model)
            return intent
        }
    }

    /** The intents that notifications open the main screen with. */
    object launcher {
        fun getIntent(context: Context, isPaidCash: Boolean?): Intent = createIntent(context, isPaidCash)
        /**
         * These builders have no isPaidCash, so location work runs on launch; the action or model
         * is added under its own extra key.
         */
        fun getJoinQueueIntent(context: Context, action: JoinQueueAction): Intent = createIntent(context).putExtra("JoinQueueAction", action)
        fun getContinueIntent(context: Context, action: ContinueAction): Intent = createIntent(context).putExtra("ContinueAction", action)
        fun getKickOutIntent(context: Context, model: KickOutQueue): Intent = createIntent(context).putExtra("KickoutQueue", model)
        fun getForceJoinIntent(context: Context, model: StatusInfo): Intent = createForceEnterQueueIntent(context, model)
    }
}
