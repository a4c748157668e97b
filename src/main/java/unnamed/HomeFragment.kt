/*
 * Runs a driver's home screen: a map whose driver marker follows location events posted on an Otto
 * bus, an optional heat-map overlay of passenger positions, a queue checkbox with a queue-picker
 * dialog, earnings statistics, a street-hailing phone form and a deposit check. Bus events,
 * view-model LiveData and Rx timers all feed the same bind methods, which write to views reached
 * through synthetic accessors, so those methods need the view to exist. Every method that sets the
 * queue checkbox from code first sets the shared queueBusy flag, so the checkbox listener can tell
 * user taps from programmatic changes. The request timer is disposed in onPause and the position
 * timer in onDestroyView.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputFilter
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.more.setting.license_plate.LicensePlateActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import com.mivitra.coastcabdriver.R
import unnamed.Country
import com.squareup.otto.Subscribe
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlay
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.home_frag.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.abs

class HomeFragment @Inject constructor() : BaseFragment<MainViewModel>() {

    /**
     * When this is non-null at view creation, the driver was removed from the queue before the
     * screen appeared, and onViewCreated then runs leaveQueue(1).
     */
    @Inject
    @JvmField
    var hailingEvent: KickOutQueueEvent? = null

    /**
     * Pending queue request replayed in onViewCreated: action 1 joins the model's queue at once,
     * action 2 asks for confirmation first, and any other action is ignored.
     */
    @Inject
    @JvmField
    var queueEvent: QueueRequestEvent? = null

    /**
     * Queue join result supplied before the view existed; it is bound through bindQueueResult once
     * the view is created.
     */
    @Inject
    @JvmField
    var queueResult: StatusInfo? = null

    /**
     * Set to true once a location fix has been used by the recentre button or the balance check.
     */
    private var locationFixed = false
    /**
     * Polls the driver's queue position once a minute while on a trip; see startPositionTimer.
     */
    private var positionTimer: Disposable? = null
    /**
     * Re-enables the heat-map button two seconds after a tap; cancelled in onDestroyView.
     */
    private var enableButtonTimer: CountDownTimer? = null
    /**
     * Repeating heat-map region refresh; it runs between onResume and onPause and disposes itself
     * once heat maps are off.
     */
    private var requestTimer: Disposable? = null
    /**
     * One-shot delay before earnings are re-read after a payment event.
     */
    private var midnightTimer: Disposable? = null
    /**
     * Gates onLocationChanged, the recentre in onResume and the heat-map button.
     */
    var locationTracking = false
    /**
     * Queue picker dialog; closed by its Cancel button or by a successful join in bindQueueResult.
     */
    private var queueDialog: Dialog? = null

    // Suppresses the queue checkbox listener while the checkbox is changed from code
    private var queueBusy = false
    /**
     * Created lazily on the first location fix; its icon tracks the driver status (ic_driver for
     * status 1, ic_driver_un otherwise).
     */
    var driverMarker: MapMarker<Any>? = null
    /**
     * True from the moment passenger locations are drawn until the button switches them off; the
     * request timer checks it on each tick.
     */
    private var heatMapsOn = false
    /**
     * Holds whichever overlay type the active map provider returned from drawRoute, which is why
     * it is type-checked before removal.
     */
    private var heatOverlay: Any? = null
    /**
     * Becomes true once checkBalance reports success; after that, fetchCurrentLocation does
     * nothing.
     */
    private var depositCheckPassed: Boolean = false

    private var countryAdapter: CountryListAdapter? = null
    /**
     * Recreated on each country change, with the new country code.
     */
    private var phoneFormatter: PhoneFormatWatcher? = null

    // Refreshes the earnings once the clock passes midnight
    private val timeTickReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            // The time of day is built from a calendar in this locale and then compared as text.
            val staticInstance = Calendar.getInstance(Locale("vi", "VN"))
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val currentDate = sdf.format(staticInstance.time)

            // ACTION_TIME_TICK arrives once a minute, so only the tick whose time part starts with
            // 00:00 (for example 00:00:04, but not 00:01:00) refreshes earnings.
            if (action == Intent.ACTION_TIME_TICK) {
                val times = currentDate.split(" ")
                val hour = times[1]

                if (hour.startsWith("00:00")) {
                    // The receiver can fire while the fragment is detached, and
                    // observeTripEarnings needs viewLifecycleOwner.
                    if (isAdded) {
                        observeTripEarnings()
                    }
                }

            }
        }
    }

    /**
     * A payment event re-reads earnings one minute later rather than immediately, through
     * startMinuteTicker.
     */
    @Subscribe
    fun onPaymentUpdated(event: BookEvent) {
        startMinuteTicker()
    }

    @Subscribe
    fun onEarningsRefresh(event: SerializableTag) {
        observeTripEarnings()
    }

    @Subscribe
    fun onLocationChanged(location: Location) {

        // Fixes are ignored unless tracking is on; the marker is created on the first fix that
        // gets through.
        if (!locationTracking) return

        val latLng = LatLng(location.latitude, location.longitude)

        if (driverMarker == null) {
            driverMarker = createDriverMarker(latLng)
        }

        val center = map?.center

        if (center != null) {
            val latDiff = abs(center.latitude - latLng.latitude)
            val lngDiff = abs(center.longitude - latLng.longitude)

            // 0.002 degrees is roughly 220 m of latitude. While the camera centre is that close,
            // the camera follows the driver with animation and the recentre button is hidden;
            // farther away, the camera stays where the driver panned it and the button appears.
            if (latDiff < 0.002 && lngDiff < 0.002) {
                map?.moveTo(latLng, true)
                hide(btn_location)
            } else {
                show(btn_location)
            }
        }

        // The marker is animated on every fix, whether or not the camera moved.
        animateMarker(latLng)
    }

    /**
     * Choosing a plate changes the vehicle section and may change whether street hailing is
     * offered.
     */
    @Subscribe
    fun onQueueChanged(event: PlateSelectedEvent) {
        bindVehicleSection()
        updateHailingVisibility()
    }

    @Subscribe
    fun onDriverStatusEvent(event: DriverStatusEvent) {
        // Re-applies the current queue state from the view model, treating a missing value as 0.
        applyDriverStatus((viewModel!!.queueStateData.value ?: 0))
    }

    /**
     * Asks before joining; joinQueue runs only from the dialog's yes action.
     */
    @Subscribe
    fun onJoinQueueRequest(queue: EnterQueue) {
        activity?.let {
            val message = getString(R.string.confirm_join_queue, queue.name)
            showConfirmDialog(it, message, null, yesAction = {
                joinQueue(queue.queueId)
            })
        }
    }

    @Subscribe
    fun onForceJoinQueue(queue: StatusInfo) {
        // Setting returnCode to 1 makes bindQueueResult take its success path whatever the server
        // returned.
        queue.returnCode = 1

        if (queue.isShowToast) {
            activity?.let {
                val message = getString(R.string.force_join_queue, queue.queueInfo?.name)
                showToastMessage(it, message, true)
            }
        }

        bindQueueResult(queue)
    }

    @Subscribe
    fun onOperationStatus(event: KickOutQueueEvent) {
        // Removal from the queue: optionally tells the driver, then hides the queue card, stops
        // polling and resets the queue count to 0.
        if (event.isShowToast) {
            activity?.let {
                showToast(it, R.string.kick_out_queue)
            }
        }

        leaveQueue(1)
        viewModel!!.setQueueCount(0)
    }

    @Subscribe
    fun onKickedFromQueue(operation: OperationStatus) {
        // Applies the status carried by the event to the marker and the queue controls.
        applyDriverStatus(operation.status)
    }

    override fun getLayoutResId(): Int {
        return R.layout.home_frag
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each non-null passenger-location result redraws the heat map and restarts the refresh
        // timer from zero.
        viewModel!!.paxLocationLiveData.observe(viewLifecycleOwner, Observer { res ->
            if (res == null) return@Observer
            showHeatMap(res)
            startRequestTimeout()
        })

        val behavior = BottomSheetBehavior.from(rlBottomSheet)
        // Arriving with an isPaidCash extra schedules an earnings refresh one minute later.
        if (activity?.intent?.hasExtra("isPaidCash") == true) {
            startMinuteTicker()
        }

        // The sheet cannot be hidden; the arrow turns 180 degrees when the sheet is expanded and
        // back otherwise.
        behavior.isHideable = false
        addBottomSheetCallback(behavior) { state ->
            imgArrow?.let {
                rotate(it, if (state == BottomSheetBehavior.STATE_EXPANDED) 180f else 0f)
            }
        }

        applyDriverStatus((viewModel!!.queueStateData.value ?: 0))

        // Posted so the map is set up after the view is laid out; showHeatMapInstructions
        // initializes the map at the current location.
        view.post {
            showHeatMapInstructions()
        }

        btn_location.setOnClick {
            locationFixed = true
            centerOnCurrentLocation()
        }

        // The heat-map button exists only when the view model enables heat maps.
        if (viewModel!!.isHeatMapEnabled()) {
            show(btn_heat_maps)

            btn_heat_maps.setOnClick {
                // Taps do nothing until tracking is on; after a tap the button is locked for two
                // seconds so it cannot be toggled rapidly.
                if (!locationTracking || !isAdded) return@setOnClick

                btn_heat_maps.isEnabled = false
                startHeatMapCooldown()

                // Turning off removes the overlay for whichever map provider created it and stops
                // the refresh timer. Turning on requests the visible region with force set, and
                // the overlay appears when paxLocationLiveData emits.
                if (heatMapsOn) {
                    heatMapsOn = false

                    when (heatOverlay) {
                        is TileOverlay -> {
                            (heatOverlay as TileOverlay).remove()
                        }

                        is HeatOverlay -> {
                            (heatOverlay as HeatOverlay).remove()
                        }

                        is com.huawei.hms.maps.model.TileOverlay -> {
                            (heatOverlay as com.huawei.hms.maps.model.TileOverlay).remove()
                        }
                    }

                    btn_heat_maps.setImageResource(R.drawable.ic_heat_maps_off)
                    cancelRequestTimeout()
                } else {
                    // When isBusy reports true, an instruction sheet is shown alongside the
                    // request.
                    if (viewModel!!.isBusy()) {
                        showHeatMapInstructionsSheet()
                    }

                    refreshMapRegion(true)
                }
            }

        } else {
            hide(btn_heat_maps)
        }

        // Code that changes the checkbox sets queueBusy first; the listener consumes that flag and
        // returns, so one programmatic change is swallowed each time the flag is set. When the
        // value does not actually change, CompoundButton does not call the listener, and the
        // caller clears the flag instead.
        btn_queue.setOnCheckedChangeListener { _, isChecked ->

            if (queueBusy) {
                queueBusy = false
                return@setOnCheckedChangeListener
            }

            // Set before either branch, so the next programmatic change is also swallowed, such as
            // showQueueList unchecking the box on an empty list.
            queueBusy = true

            // Unchecking asks for confirmation, and the first callback puts the box back to
            // checked with the listener suppressed. Checking fetches the list of queues near the
            // driver.
            if (!isChecked) {
                activity?.let { activity ->
                    confirmAction(
                        activity, R.string.confirm_leave_queue, null,
                        { ->
                            queueBusy = true
                            btn_queue.isChecked = !isChecked
                        },
                        ObserveQueueCountAction(this))
                }
            } else {
                requestQueueJoin()
            }
        }

        updateCardType()
        observeTripEarnings()

        // Replays an injected queue request.
        queueEvent?.run {
            if (this.action == 1) {
                joinQueue(this.model.queueId)
            }

            if (this.action == 2) {
                onJoinQueueRequest(this.model)
            }
        }

        queueResult?.let { bindQueueResult(it) }
        if (hailingEvent != null) {
            leaveQueue(1)
        }

        updateReviewBanner()

        // The eye checkbox masks the earnings figure; each change also passes the new value to
        // setAutoAccept on the view model.
        cbEye.isChecked = viewModel!!.isBalanceMasked
        setBalanceMasked(viewModel!!.isBalanceMasked)

        cbEye.setOnCheckedChangeListener { _, isChecked ->
            setBalanceMasked(isChecked)
            viewModel!!.setAutoAccept(isChecked)
        }

        // Company info is HTML with tappable links, shown only when isGpsOn reports true.
        if (viewModel!!.isGpsOn()) {
            tv_company_info.text = HtmlCompat.fromHtml(
                getString(R.string.company_info), HtmlCompat.FROM_HTML_MODE_COMPACT
            )
            tv_company_info.movementMethod = LinkMovementMethod.getInstance()
            show(tv_company_info)
        } else {
            hide(tv_company_info)
        }

        requestPermissionsIfNeeded()
    }

    override fun onStart() {
        super.onStart()
        // Registered here and unregistered in onDestroyView, which is why the unregister there is
        // wrapped in runCatching.
        val intentFilter = IntentFilter(Intent.ACTION_TIME_TICK)
        activity?.registerReceiver(timeTickReceiver, intentFilter)
    }

    override fun onResume() {
        super.onResume()

        // When tracking, recentres on returning to the screen; the heat-map refresh restarts here
        // and is cancelled in onPause.
        if (locationTracking) {
            centerOnCurrentLocation()
        }

        startRequestTimeout()
    }

    override fun onPause() {
        super.onPause()
        cancelRequestTimeout()
    }

    override fun onDestroyView() {
        // The receiver may not be registered at this point
        runCatching {
            activity?.unregisterReceiver(timeTickReceiver)
        }

        // Stops the button cooldown and position polling so they cannot touch views after the view
        // is destroyed.
        enableButtonTimer?.cancel()
        cancelPositionTimer()
        super.onDestroyView()
    }

    /**
     * The off-status label appears only for status 2 while isNightMode is true; every other
     * combination hides it.
     */
    fun updateOffStatusView(status: Int) {
        if (status == 2) {
            if (viewModel!!.isNightMode()) {
                show(tv_status_off)
                return
            }
        }
        hide(tv_status_off)
    }

    /**
     * Holds queueBusy for the whole method so checkbox changes made here are not treated as taps.
     * Status 1 shows the on icon, plus the queue button if queues are enabled. Any other status
     * shows the off icon and keeps the button only while on a trip, unchecking it otherwise. Being
     * on a trip forces the queue card visible, the box checked and polling on.
     */
    fun applyDriverStatus(status: Int) {
        queueBusy = true

        updateOffStatusView(status)

        if (status == 1) {
            driverMarker?.setIcon(R.drawable.ic_driver)
            if (viewModel!!.isQueueEnabled()) show(btn_queue) else hide(btn_queue)
        } else {
            if (viewModel!!.isOnTrip()) show(btn_queue) else {
                btn_queue.isChecked = false
                hide(btn_queue)
            }
            driverMarker?.setIcon(R.drawable.ic_driver_un)
        }

        if (viewModel!!.isOnTrip()) {
            startPositionTimer()
            show(cst_queue)
            btn_queue.isChecked = true
        } else {
            cancelPositionTimer()
        }

        updateHailingVisibility()
        queueBusy = false
    }

    /**
     * Recentres once on a fresh fix. A null location or a detached fragment leaves everything
     * unchanged, and the marker moves only while tracking.
     */
    fun centerOnCurrentLocation() {
        requestLocation { location ->
            if (location == null) return@requestLocation
            if (!isAdded) return@requestLocation
            hide(btn_location)

            val latLng = LatLng(location.latitude, location.longitude)

            if (locationTracking) {
                moveDriverMarker(latLng)
            }
        }
    }

    fun applyStatus(status: Int) {
        applyDriverStatus(status)
    }

    /**
     * The icon follows the queue state (1 means ic_driver), and anchors of 0.5 centre the icon on
     * the point. The provider marker returned by addMarker is stored on the wrapper so
     * animateMarker can reach it.
     */
    fun createDriverMarker(latLng: LatLng): MapMarker<Any> {
        val iconRes = if ((viewModel!!.queueStateData.value ?: 0) == 1)
            R.drawable.ic_driver else R.drawable.ic_driver_un

        val builder = MapMarker.Builder<Any>()
        builder.icon(iconRes)
        builder.anchorX(0.5f)
        builder.anchorY(0.5f)
        builder.latitude(latLng.latitude)
        builder.longitude(latLng.longitude)
        val marker = builder.build()

        marker.setMarkerData(map.addMarker(marker))
        return marker
    }

    /**
     * Jumps the camera without animation, then moves the existing marker or creates one.
     */
    private fun moveDriverMarker(latLng: LatLng) {
        map.moveTo(latLng, false)

        if (driverMarker != null) {
            driverMarker?.setPosition(latLng.latitude, latLng.longitude)
        } else {
            driverMarker = createDriverMarker(latLng)
        }
    }

    /**
     * Returns silently until the marker holds provider data.
     */
    fun animateMarker(latLng: LatLng) {
        val marker = driverMarker?.getMarkerData() ?: return
        CameraAnimator(marker).animate(latLng)
    }

    /**
     * Each call, until the balance check passes, gets a location and calls checkBalance;
     * onDepositLoaded shows a deposit dialog when the check fails.
     */
    fun fetchCurrentLocation() {
        if (depositCheckPassed) return

        requestLocation { location ->
            if (location != null && isAdded) {
                locationFixed = true
                val latLng = LatLng(location.latitude, location.longitude)
                viewModel!!.checkBalance(latLng).observe(viewLifecycleOwner) { fo ->
                    if (!isAdded) return@observe
                    onDepositLoaded(fo)
                }
            }
        }
    }

    /**
     * Zoom falls back to 15 when the map reports none; force is true for button taps and false for
     * timer ticks.
     */
    private fun refreshMapRegion(force: Boolean) {
        val bounds = map.visibleRegion
        val zoom = map.zoomLevel ?: 15f

        viewModel!!.getPaxLocation(bounds, zoom, force)
    }

    /**
     * A String is shown as an alert. A Book opens its booking screen and finishes this activity,
     * and its bookId must not be null. Any other value, including null, is ignored.
     */
    fun handleNotification(data: Any?) {
        val activity = activity ?: return

        if (data is String) {
            showMessageAlert(activity, data, false)
        } else if (data is Book) {
            startActivity(BooksActivity.createIntent(activity, data.bookId!!))
            activity.finish()
        }
    }

    /**
     * Needs a location; without one, or after the fragment is detached, no join is sent.
     */
    fun joinQueue(queueId: String) {

        requestLocation { location ->
            if (location != null && isAdded) {
                viewModel?.joinQueue(queueId, location)
                    ?.observe(viewLifecycleOwner) { o ->
                        if (!isAdded) return@observe
                        bindQueueResult(o)
                    }
            }
        }
    }

    /**
     * Returns early on a null result or a missing queueInfo. Return code 1 checks the box, shows
     * the queue name and position range, closes the picker, starts polling and re-evaluates
     * hailing; on this path range and position must be non-null. Any other code shows an error and
     * unchecks the box.
     */
    fun bindQueueResult(hp: StatusInfo?) {
        if (hp == null) return
        if (hp.queueInfo == null) return

        when (hp.returnCode) {
            1 -> {
                val queueInfo = hp.queueInfo!!
                queueBusy = true
                btn_queue.isChecked = true
                tvPosition.text = queueInfo.name
                tv_duration.text = getString(
                    R.string.queue_position_detail,
                    formatPositionRange(queueInfo.range!!, hp.position!!)
                )
                show(cst_queue)
                queueDialog?.cancel()
                startPositionTimer()
                updateHailingVisibility()
            }

            else -> {
                activity?.let { showErrorAlert(it, R.string.join_queue_fail, false) }
                queueBusy = true
                btn_queue.isChecked = false
                hide(cst_queue)
            }
        }

        // Cleared after both branches, which also covers the case where setChecked did not change
        // the value and the listener never ran.
        queueBusy = false
    }

    /**
     * Only status 1 acts: it hides the queue card, stops polling and unchecks the box with the
     * listener suppressed. Any other status only clears queueBusy.
     */
    fun leaveQueue(status: Int?) {

        queueBusy = false

        if (status == 1) {
            hide(cst_queue)
            cancelPositionTimer()
            queueBusy = true
            btn_queue.isChecked = false
            queueBusy = false
            updateHailingVisibility()
        }
    }

    // Turns a "position/total" string into the range of positions the driver is in
    fun formatPositionRange(range: Int, position: String): String {
        // Only the part before the slash is used; a non-numeric part throws NumberFormatException.
        val index = position.split("/")[0].toInt()
        var result: String = ""

        // An index of 0 yields an empty string, and a range of 1 yields the index itself.
        if (index != 0) {
            val current = index / range

            if (range != 1) {
                val start: Int
                val end: Int

                // Groups positions into blocks of size range. With range 5, position 7 gives
                // current 1 and remainder 2, so 6-10. Position 10 gives current 2 and remainder 0,
                // so the else branch also yields 6-10. Position 11 gives 11-15.
                if (index % range > 0) {
                    start = current * range + 1
                    end = (current + 1) * range
                } else {
                    start = (current - 1) * range + 1
                    end = current * range
                }

                result = String.format("%d-%d", start, end)
            } else {
                result = index.toString()
            }
        }

        return result
    }

    @SuppressLint("InflateParams")
    fun showQueueList(list: ArrayList<IdNamePair>?) {

        val activity = activity ?: return

        // A null or empty list unchecks the box and shows an error.
        if (list.isNullOrEmpty()) {
            btn_queue.isChecked = false
            showErrorAlert(activity, R.string.no_queue, false)
            return
        }

        val alertDialogBuilder = createAlertBuilder(activity)
        val dialogView = layoutInflater.inflate(R.layout.queue_dialog, null)

        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        dialogView.findViewById<RecyclerView>(R.id.rv_queue)?.let { rv ->
            rv.layoutManager = LinearLayoutManager(rv.context)
            // Tapping a queue joins it; the dialog stays open until the join succeeds or Cancel is
            // pressed.
            rv.adapter = QueueAdapter(list) { item ->
                joinQueue(item._id)
            }
        }

        alertDialogBuilder.setView(dialogView)
        // The dialog is not cancelable, so only its Cancel button or a successful join closes it.
        alertDialogBuilder.setCancelable(false)
        queueDialog = alertDialogBuilder.create()

        btnCancel.setOnClick {
            queueDialog?.cancel()
            btn_queue.isChecked = false
        }

        queueDialog?.show()
    }

    private fun startRequestTimeout() {
        cancelRequestTimeout()

        var timeout = viewModel!!.getTimeout()

        // A timeout of 0 from the view model means 60 seconds; for example, 30 gives a tick every
        // 30000 ms.
        if (timeout == 0) {
            timeout = 60
        }

        // interval waits one full period before its first tick, and errors are dropped.
        requestTimer = Observable.interval(timeout * 1000L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Each tick re-requests the visible region without forcing; once heat maps are
                // off, the timer disposes itself.
                if (heatMapsOn) {
                    refreshMapRegion(false)
                } else {
                    cancelRequestTimeout()
                }
            }, { })
    }

    private fun observeTripEarnings() {
        // Observes the LiveData returned by getEarning for the view's lifetime and binds each
        // value.
        viewModel?.getEarning()?.observe(viewLifecycleOwner) { ro -> bindEarningsStats(ro) }
    }

    fun startMinuteTicker() {

        // Disposes any pending tick, so repeated payment events produce one refresh a minute after
        // the last one.
        if (midnightTimer?.isDisposed == false) {
            midnightTimer?.dispose()
        }

        midnightTimer = Observable.timer(1L, TimeUnit.MINUTES)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                observeTripEarnings()
            }, { })
    }

    @SuppressLint("SetTextI18n")
    private fun bindEarningsStats(ro: EarningResponse?) {
        // With no earnings, shows N/A with a detail icon whose tap explains that the report is
        // unavailable.
        if (ro == null) {
            tvTripsMoney.text = "N/A"
            hide(pbTripMoney)
            show(tvTripsMoney)
            tvTripsMoney.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, R.drawable.ic_detail, 0
            )

            tvTripsMoney.setOnClick {
                val activity = activity
                if (activity != null) {
                    showInfoAlert(activity, R.string.report_not_available, false)
                }
            }
            return
        }

        // Clears the icon and click handler that an earlier null result may have left.
        tvTripsMoney.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        tvTripsMoney.setOnClickListener(null)
        hide(pbTripMoney)
        show(tvTripsMoney)
        tvTripsMoney?.text =
            CurrencyFormatter.formatAmount(ro.currencyISO, ro.totalEarning)

        val acceptance = ro.acceptance
        val rating = ro.rating
        val cancellation = ro.cancellation

        // Exactly 0 or 100 is shown as a whole number (100 gives 100%); any other value goes
        // through formatDecimal with 1.
        tvAcceptance.text = (if (acceptance == 100f || acceptance == 0f)
            acceptance.toInt().toString() else "${
            CurrencyFormatter.formatDecimal(
                acceptance.toDouble(), 1
            )
        }"
                ) + "%"

        // A rating of 0 or less is displayed as 5.0.
        tvRating.text = CurrencyFormatter.formatDecimal(
            if (rating > 0f) rating.toDouble() else 5.0, 1
        ).toString()

        tvCancellation.text = (if (cancellation == 100f || cancellation == 0f)
            cancellation.toInt().toString() else "${
            CurrencyFormatter.formatDecimal(
                cancellation.toDouble(), 1
            )
        }") + "%"
    }

    /**
     * Called by the position timer. Off a trip, it leaves the queue and stops polling. On a trip,
     * it sends the current location to getPosition and hands the result to MixedValueObserver.
     */
    private fun refreshDriverStatus() {
        if (!viewModel!!.isOnTrip()) {
            leaveQueue(1)
            cancelPositionTimer()
            return
        }

        requestLocation { location ->
            if (location != null && isAdded) {
                viewModel?.getPosition(requireActivity(), location)
                    ?.observe(viewLifecycleOwner, MixedValueObserver(this))
            }
        }
    }

    /**
     * Rebuilds the country adapter and all picker listeners on each call; updateHailingVisibility
     * calls it each time hailing is shown.
     */
    fun setupCountryPicker() {
        countryAdapter = CountryListAdapter(requireActivity())
        lvCountry.adapter = countryAdapter

        // countriesState2 carries the country list shown in the picker; a null list throws.
        viewModel!!.countriesState2.observe(viewLifecycleOwner) { list ->
            countryAdapter!!.clear()
            countryAdapter!!.addAll(list!!)
            countryAdapter!!.notifyDataSetChanged()
        }

        // countryListState3 carries the selected country, which is applied to the phone field.
        viewModel!!.countryListState3.observe(viewLifecycleOwner) { zm -> zm?.let { onLocationUpdate(it) } }

        btn_back.setOnClick {
            hide(countryView)
        }

        tvCountryCode.setOnClick {
            show(countryView)
        }

        btn_street_hailing.setOnClick {
            requestHailing()
        }

        ViewUtils.setTextChangedListener(search_src_text) { s ->
            search_close_btn.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
            // Typing filters the list, and the clear button shows only while there is text.
            viewModel!!.filterCountries(s)
        }

        search_close_btn.setOnClick {
            search_src_text.setText(null)
        }

        // Picking a country stores it in the view model, which feeds back through
        // countryListState3; the search is then cleared and the picker closed.
        lvCountry.setOnItemClickListener { _, _, i, _ ->
            val zm = lvCountry.getItemAtPosition(i) as Country
            lvCountry.setSelection(zm.mNum)
            viewModel!!.setSelectedCountry(zm)
            search_src_text.setText(null)
            hide(countryView)
        }

        viewModel!!.loadCountries(requireContext())
    }

    /**
     * Shows the code and flag, rebuilds the formatter for the new code, and installs a filter that
     * strips the code when inserted text starts with it: with code C, inserting C followed by
     * digits keeps only the digits. When the filter returns null, the input is kept unchanged.
     */
    private fun onLocationUpdate(zm: Country) {
        tvCountryCode.text = zm.mCountryCodeStr
        imvFlag.setImageResource(zm.getResId(requireContext()))

        phoneFormatter = PhoneFormatWatcher { }
        phoneFormatter?.setCountryCode(zm.mCountryCodeStr)

        // Drops a leading country code from typed or pasted input
        val filter = InputFilter { source, start, end, _, _, _ ->
            val input = source.subSequence(start, end).toString()
            val code = zm.mCountryCodeStr
            if (!code.isNullOrEmpty() && input.startsWith(code)) input.substring(code.length) else null
        }
        edtPhoneNumber?.filters = arrayOf(filter)

        // Setting the current text again runs it through the new filter; the cursor is then moved
        // to the end.
        val number: CharSequence = edtPhoneNumber.text.toString()

        if (number.isNotEmpty()) {
            edtPhoneNumber.setText(number)
            edtPhoneNumber.setSelection(edtPhoneNumber.text!!.length)
        }

        // Scrolls the list to the country's mNum.
        lvCountry?.setSelection(zm.mNum)
    }

    fun showDepositDialog(fo: BalanceResponse) {

        // Holds the deposit value whose currency matches the zone currency; with no match, amount
        // stays null. driverDeposit, valueByCurrencies and zoneCurrencyISO must be non-null.
        var amount: String? = null

        fo.driverDeposit!!.valueByCurrencies!!.find {
            fo.zoneCurrencyISO!! == it.currencyISO
        }?.let {
            amount = CurrencyFormatter.formatAmount(fo.zoneCurrencyISO!!, it.value)
        }

        // errorCode 1 selects the cash-run-out message; any other code selects the low-balance
        // message.
        val item = when (fo.errorCode) {
            1 -> viewModel!!.findItemByKey("cash_run_out")
            else -> viewModel!!.findItemByKey("error_balance_low")
        }

        // If the view model has a matching item, a NotificationDialog shows a message built from
        // the item text, amount, auth token and user name; its link opens a browser and its action
        // opens the credit wallet. Without an item, a confirm dialog with the matching string
        // offers the same jump to the wallet.
        if (item != null) {
            val message = buildMessage(
                item.message,
                amount,
                viewModel!!.authToken,
                null,
                null,
                viewModel!!.userFullName
            )

            NotificationDialog(requireActivity(),
                item,
                message,
                { url: String ->
                    startActivity(createBrowserIntent(url, requireActivity()))
                },
                {
                    startActivity(
                        CreditWalletActivity.createIntent(
                            requireActivity(), AccountInfo()
                        )
                    )
                }).show()

        } else {
            when (fo.errorCode) {
                1 -> showConfirmDialog(
                    requireActivity(),
                    getString(R.string.cash_run_out, amount),
                    ConfirmDialogConfig(
                        positiveText = R.string.check_balance,
                        negativeText = R.string.close
                    ),
                    yesAction = {
                        startActivity(
                            CreditWalletActivity.createIntent(
                                requireActivity(), AccountInfo()
                            )
                        )
                    }
                )

                else -> showConfirmDialog(
                    requireActivity(),
                    getString(R.string.error_balance_low, amount),
                    ConfirmDialogConfig(
                        positiveText = R.string.check_balance,
                        negativeText = R.string.close
                    ),
                    yesAction = {
                        startActivity(
                            CreditWalletActivity.createIntent(
                                requireActivity(), AccountInfo()
                            )
                        )
                    }
                )
            }
        }
    }

    /**
     * Marks heat maps as on before anything else, removes the previous overlay, then draws one
     * point per coordinate.
     */
    private fun showHeatMap(wp: HeatMapResponse) {
        val latLngs = mutableListOf<LatLng>()

        heatMapsOn = true
        btn_heat_maps.setImageResource(R.drawable.ic_heat_maps_on)

        heatOverlay?.let { overlay ->
            when (overlay) {
                is TileOverlay -> {
                    overlay.remove()
                }

                is HeatOverlay -> {
                    overlay.remove()
                }
            }
        }

        // A null coordinate list returns after the old overlay has been removed, leaving no
        // overlay while heat maps still count as on.
        val coordinates = wp.coordinates ?: return

        if (coordinates.size > 0) {
            // Index 1 of geo is used as latitude and index 0 as longitude, so each geo needs at
            // least two values.
            coordinates.forEach { coor ->
                latLngs.add(
                    LatLng(
                        coor.geo!![1], coor.geo!![0]
                    )
                )
            }

            // The radius defaults to 40 when missing.
            heatOverlay = map.drawRoute(
                latLngs, wp.radius ?: 40
            )
        }
    }

    /**
     * Initializes the map centred on the current location, or with null when none is available,
     * passing the safe-mode setting and a MapReadyCallback for this fragment.
     */
    private fun showHeatMapInstructions() {
        requestLocation { location ->
            val latLng = location?.let { LatLng(it.latitude, location.longitude) }

            if (!isAdded) return@requestLocation
            map.initMap(
                childFragmentManager,
                viewModel!!.isSafeMode(),
                latLng,
                MapReadyCallback(this@HomeFragment),
                true
            )
        }
    }

    @SuppressLint("InflateParams")
    private fun showHeatMapInstructionsSheet() {

        val sheetView =
            layoutInflater.inflate(R.layout.heat_maps_instruction_view, null)
        val dialog = createBottomSheetDialog(requireContext())

        dialog.setContentView(sheetView)
        dialog.show()
        // Records through setHeatMapHintShown that the hint was displayed.
        viewModel!!.setHeatMapHintShown()
    }

    /**
     * Triggered by checking the queue box; the resulting list is shown by showQueueList.
     */
    private fun requestQueueJoin() {
        requestLocation { location ->
            if (location != null && isAdded) {
                viewModel!!.getListQueue(location).observe(viewLifecycleOwner) { list -> showQueueList(list) }
            }
        }
    }

    /**
     * Refreshes the vehicle section first. In night mode the banner is hidden. A currentStatusText
     * of completed shows the review notice with an inert click; anything else shows the
     * complete-profile prompt and calls setPromoTrue both now and on each tap.
     */
    fun updateReviewBanner() {
        bindVehicleSection()
        if (viewModel!!.isNightMode()) {
            hide(tvUnderReview)
            return
        }
        if (viewModel!!.currentStatusText == "completed") {
            tvUnderReview.text =
                HtmlCompat.fromHtml(getString(R.string.account_in_review), HtmlCompat.FROM_HTML_MODE_LEGACY)
            tvUnderReview.setOnClick { }
        } else {
            tvUnderReview.text = getString(R.string.tap_to_completed_profile)
            viewModel!!.setPromoTrue()
            tvUnderReview.setOnClick {
                viewModel!!.setPromoTrue()
            }
        }
        show(tvUnderReview)
    }

    /**
     * With isDutyOn set, all three vehicle views open LicensePlateActivity; otherwise the
     * select-car entry and description are hidden and the type and plate views are disabled.
     */
    fun updateCardType() {
        if (viewModel!!.isDutyOn) {
            tvCardType.setOnClick {
                startActivity(Intent(activity, LicensePlateActivity::class.java))
            }

            tvLicenseNumber.setOnClick {
                startActivity(Intent(activity, LicensePlateActivity::class.java))
            }

            tvSelectCar.setOnClick {
                startActivity(Intent(activity, LicensePlateActivity::class.java))
            }

            show(tvDescription)
        } else {
            hide(tvDescription)
            hide(tvSelectCar)
            hide(v5)
            tvCardType.isEnabled = false
            tvLicenseNumber.isEnabled = false
        }
    }

    /**
     * The password transformation hides the earnings text on screen without changing the stored
     * text.
     */
    private fun setBalanceMasked(masked: Boolean) {
        if (masked) {
            tvTripsMoney.transformationMethod = PasswordTransformationMethod()
        } else {
            tvTripsMoney.transformationMethod = null
        }
    }

    /**
     * Sends the location and the entered phone number to getAddressToCarHailing and routes the
     * result to handleNotification; a missing location shows a toast instead.
     */
    private fun requestHailing() {
        requestLocation { location ->
            if (!isAdded) return@requestLocation

            if (location != null) {
                viewModel?.getAddressToCarHailing(
                    requireContext(), location,
                    edtPhoneNumber.text.toString()
                )?.observe(viewLifecycleOwner) { result -> handleNotification(result) }

            } else {
                activity?.let { showToast(it, R.string.error_car_hailing_no_gps) }
            }
        }
    }

    /**
     * Street hailing shows only when it is enabled and the driver is not on a trip; showing it
     * rebuilds the country picker.
     */
    fun updateHailingVisibility() {

        if (viewModel!!.isHailingEnabled() && !viewModel!!.isOnTrip()) {
            show(cst_street_hailing)
            setupCountryPicker()
        } else {
            hide(cst_street_hailing)
        }
    }

    private fun startHeatMapCooldown() {
        // Runs 2 s in total with 1 s ticks; only onFinish does anything.
        enableButtonTimer = object : CountDownTimer(2000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                btn_heat_maps?.isEnabled = true
            }
        }.start()
    }

    fun startPositionTimer() {

        // Disposes any existing poll so that two polls never run together.
        cancelPositionTimer()

        // The first refresh comes after 100 ms, then one every 60 s on the main thread; errors are
        // dropped.
        positionTimer = Observable.interval(
            100L,
            60 * 1000L, TimeUnit.MILLISECONDS
        ).observeOn(AndroidSchedulers.mainThread()).subscribe({
            refreshDriverStatus()
        }, { })
    }

    fun cancelPositionTimer() {
        // The disposed reference is kept, and the isDisposed check avoids disposing it twice.
        if (positionTimer != null && !positionTimer!!.isDisposed) {
            positionTimer!!.dispose()
        }
    }

    private fun cancelRequestTimeout() {
        if (requestTimer != null && !requestTimer!!.isDisposed) {
            requestTimer!!.dispose()
        }
    }

    fun requestPermissionsIfNeeded() {
        val activity = activity ?: return

        // Requests permission only when PermissionHelper reports it as not granted.
        if (!PermissionHelper.isGranted(activity)) {
            PermissionHelper.request(activity)
        }
    }

    fun bindVehicleSection() {
        val am = viewModel!!.getVehicleInfo()

        // A null vehicle, or one whose hashCode is 0, counts as none; in night mode that shows the
        // select-car prompt and the no-car view. Otherwise the type and plate are shown, as empty
        // text when the vehicle is null.
        if (am == null || am.hashCode() == 0) {
            if (viewModel!!.isNightMode()) {
                show(tvSelectCar)
                hide(tvCardType)
                show(viewNoCar)
                hide(tvLicenseNumber)
                return
            }
        }

        show(tvCardType)
        show(tvLicenseNumber)
        tvCardType.text = am?.vehicleType
        tvLicenseNumber.text = am?.plateNumber
        hide(tvSelectCar)
        hide(v5)
        hide(viewNoCar)
    }

    private fun onDepositLoaded(fo: BalanceResponse?) {
        if (fo == null) return
        // code must be non-null. true marks the check as passed, so later fetchCurrentLocation
        // calls return at once; false shows the deposit dialog.
        val code = fo.code!!
        depositCheckPassed = code
        if (!code) {
            showDepositDialog(fo)
        }
    }
}
