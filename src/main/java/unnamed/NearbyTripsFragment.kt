/*
 * Shows the marketplace trips near the driver's location, fetched for a date range and a zone and
 * service filter that persists across recreation in mCurrentSetting. Each reload asks for a
 * location, builds the date range from the radio group or the custom dates, then observes the view
 * model's marketplace list and swaps it into the adapter. Reloads come from pull-to-refresh, from
 * an Rx interval started by requestInitialLocation and restarted in onResume, and from the filter
 * screen's result; onStop cancels the interval. Bus events insert or remove single books between
 * reloads. Accepting a book posts a route request and acts on its return code.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.delivery.DeliveryActivity
import com.ralvalix.driver.ui.main.mytrips.nearby.filter.MarketFilterActivity
import com.ralvalix.driver.ui.marketplace_detail.MarketPlaceDetailActivity
import com.mivitra.coastcabdriver.R
import com.squareup.otto.Subscribe
import androidx.core.view.doOnLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.nearby_frag.*
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * List of nearby marketplace trips for the driver's current location.
 *
 * Layout: nearby_frag.xml
 * View:
 *   - Date filter: rdbToday / rdbTomorrow / rdbCustom (custom opens MarketFilterActivity)
 *   - SwipeRefreshLayout wrapping the lvMarket RecyclerView
 *   - Empty state (tvNoItem / imvNoItem) and a new trips counter (tvNewTrips)
 *
 * Behavior:
 *   - onMarketEvent: a non-marketplace book is put on top of the list with a countdown;
 *     a marketplace book is added when it matches the selected zones, services and payment options
 *   - onBookEvent: removes a non-marketplace book and reloads the trips
 *   - Reloads on pull-to-refresh, on a 60s timer and after the filter activity returns
 *   - The countdown refreshes expired books every 200ms until offerInterval has passed,
 *     then updates the empty state
 */
class NearbyTripsFragment @Inject constructor() : BaseFragment<MainViewModel>() {


    /**
     * Built in setupList, which runs from onViewCreated, so any use before the view exists throws
     * on the uninitialised lateinit.
     */
    internal lateinit var adapter: MarketPlaceBookAdapter

    /**
     * Count of trips added by bus events since the user last reached the end of the list; it is
     * shown in tvNewTrips and reset to zero by the scroll listener.
     */
    private var newTripsCount = 0
    /**
     * Wall-clock millis of the latest timed reload; onResume uses it so the first reload after a
     * resume keeps the 60 second spacing.
     */
    private var lastRefreshTime = 0L
    private var refreshDisposable: Disposable? = null
    /**
     * Only one countdown exists at a time; addNewTrip cancels the previous one before it starts a
     * new one.
     */
    private var countDownTimer: CountDownTimer? = null
    private var todaySelected = false
    private var tomorrowSelected = false

    /**
     * Holds the active filter (zones, services, payment options, custom dates) and is put into and
     * read back from the saved instance state under "mCurrentSetting".
     */
    private var mCurrentSetting = CurrentMarketFilter()

    /**
     * Gates requestInitialLocation so that its zone lookup and refresh scheduling run on the first
     * call only.
     */
    private var firstLoad = true
    private var additionalServices = ArrayList<ServiceOption>()
    /**
     * Both payment options start disabled; onZonesLoaded uses this list, and stores it in the view
     * model, when the view model has no saved payment options.
     */
    private var defaultServices = arrayListOf(
        ServiceOption("cashOnDelivery", false),
        ServiceOption("cashOnPickUp", false)
    )

    override fun getLayoutId() = R.layout.nearby_frag

    //region LIFECYCLE

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The saved filter replaces the default one before any list or reload setup reads it.
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(false)

        if(savedInstanceState != null) {
            mCurrentSetting = savedInstanceState.getSerializable("mCurrentSetting") as CurrentMarketFilter
        }

        // Each view model check adds one enabled service, so the list holds from zero to four
        // entries (transport, parcel, food, mart); onZonesLoaded uses it when no service list is
        // stored.
        if(viewModel!!.isSharingOn()) {
            additionalServices.add(ServiceOption("transport", true))
        }
        if(viewModel!!.isWalletLoaded() && viewModel!!.isAcceptable()) {
            additionalServices.add(ServiceOption("parcel", true))
        }
        if(viewModel!!.isSettingOn() && viewModel!!.isRideLocked()) {
            additionalServices.add(ServiceOption("food", true))
        }

        if(viewModel!!.isDutyOn && viewModel!!.isProfileOk()) {
            additionalServices.add(ServiceOption("mart", true))
        }

        setupList()
        // A queue state of exactly 1 opens the filter screen with request code 1; null and every
        // other value are ignored.
        viewModel!!.queueStateData.observe(viewLifecycleOwner, Observer { queueState ->
            if (queueState != null && queueState == 1) {
                startActivityForResult(MarketFilterActivity.createIntent(requireActivity(), FilterArgs(1, mCurrentSetting)), 1)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The request code is not checked, so results from request code 1 and 2 are handled alike;
        // only RESULT_OK replaces the filter, shows the spinner and reloads.
        if(resultCode == Activity.RESULT_OK) {
            mCurrentSetting = data?.getSerializableExtra("newFilterModel") as CurrentMarketFilter
            swipe_refresh_list.isRefreshing = true
            reloadTrips()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("mCurrentSetting", mCurrentSetting)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        // Runs two seconds after every resume while the view is still attached, since it is posted
        // on the fragment's view.
        view?.postDelayed({
            viewModel?.setCheckRequested(true)
        }, 2000)
        // Example: the last timed reload was 45 s ago, so the next one is scheduled in (60000 -
        // 45000) / 1000 = 15 s and then every 60 s. On the first resume lastRefreshTime is 0, so
        // the elapsed time is huge and the first reload comes after 1 s.
        val elapsedTime = System.currentTimeMillis() - lastRefreshTime
        if (elapsedTime > 60 * 1000) {
            scheduleRefresh(1)
        } else {
            scheduleRefresh((60 * 1000 - elapsedTime) / 1000)
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops the interval while the fragment is not visible; onResume schedules it again.
        cancelRefresh()
    }

    override fun onDestroyView() {
        // The timer's callbacks reach the adapter and the views, so it is stopped before the view
        // is torn down.
        countDownTimer?.cancel()
        super.onDestroyView()
    }

    //endregion

    //region UI SETUP

    private fun setupList() {
        // The adapter gets the view model plus three callbacks. The custom-date check is read from
        // the radio button each time it is called, accepting runs acceptBooking, and tapping an
        // item opens the delivery or detail screen only when intercity is enabled, otherwise it
        // shows the details dialog.
        adapter = MarketPlaceBookAdapter(
            viewModel!!,
            isCustomSelected = { isCustomChecked() },
            onAcceptClick = { book -> acceptBooking(book) },
            onItemClick = { book ->
                if(viewModel!!.isIntercityEnabled()) {
                    if(book.isDelivery) {
                        startActivity(DeliveryActivity.createIntent(requireContext(), book))
                    } else {
                        startActivity(MarketPlaceDetailActivity.createIntent(requireContext(), book))
                    }
                } else {
                    showFilterDialog()
                }
            }
        )
        // Stable ids let the RecyclerView keep item views matched to books across the full
        // notifyDataSetChanged calls used throughout.
        adapter.setHasStableIds(true)

        lvMarket.adapter = adapter
        lvMarket.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)

        // Every list change made in this class goes through notifyDataSetChanged, which fires the
        // observer's onChanged below, so cached sticky headers are dropped after each change.
        val headerDecoration = StickyHeaderDecoration(adapter)

        lvMarket.addItemDecoration(headerDecoration)
        lvMarket.addItemDecoration(DividerDecoration(requireActivity()))

        lvMarket.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // An empty list never resets the counter, because the end-of-list test below would
                // otherwise pass trivially.
                if (adapter.getCount() == 0) return

                val visibleItemCount = recyclerView.layoutManager?.childCount
                val totalItemCount = recyclerView.layoutManager?.itemCount
                val firstVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                // True when the last laid-out child reaches the final item. Example: 10 items,
                // first visible position 6, 4 children gives 6 + 4 = 10, so the counter resets.
                if (totalItemCount == visibleItemCount?.plus(firstVisibleItemPosition)) {
                    newTripsCount = 0
                }
            }
        })

        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                headerDecoration.clearHeaderCache()
            }
        })

        // The color scheme is set again on every pull before the reload starts; the spinner is
        // cleared when loadTrips gets a response.
        swipe_refresh_list.setOnRefreshListener {
            swipe_refresh_list.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
            reloadTrips()
        }

        // Reacts only while the fragment is resumed, so check changes made before it resumes do
        // not reload or open the filter.
        rdgDate.setOnCheckedChangeListener { radioGroup, checkId ->
            if(isResumed) {
                when (checkId) {
                    // Today and Tomorrow both clear the red dot on their own button, drop the
                    // custom dates and reload at once; buildDateRange then derives the range from
                    // the checked button.
                    R.id.rdbToday -> {
                        rdbToday.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                        todaySelected = false
                        swipe_refresh_list.isRefreshing = true
                        mCurrentSetting.arrayDate.clear()
                        reloadTrips()

                        // view1 and view2 are toggled per choice: Today shows view2, Tomorrow
                        // hides both and Custom shows view1.
                        view1.hide()
                        view2.show()
                        fetchIfNotToday()
                    }
                    R.id.rdbTomorrow -> {
                        rdbTomorrow.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                        tomorrowSelected = false
                        swipe_refresh_list.isRefreshing = true
                        mCurrentSetting.arrayDate.clear()
                        reloadTrips()

                        view1.hide()
                        view2.hide()
                        fetchIfNotToday()
                    }
                    R.id.rdbCustom -> {
                        view1.show()
                        view2.hide()

                        // Custom does not reload here; the reload comes from onActivityResult once
                        // the filter screen returns RESULT_OK with a new filter.
                        startActivityForResult(MarketFilterActivity.createIntent(requireActivity(), FilterArgs(2, mCurrentSetting)), 2)
                    }
                    else -> { }
                }
            }
        }

        tvNewTrips.setOnClickListener {
            tvNewTrips.hide()
            // Scrolls toward the end of the list, where the scroll listener then resets the new
            // trips counter.
            lvMarket.smoothScrollToPosition(adapter.getCount())
        }

    }

    /**
     * Turns on the view model's loading flag only when todaySelected is false; checkDateShortcuts
     * is the only place that sets it to true.
     */
    private fun fetchIfNotToday() {
        if (!todaySelected) {
            viewModel!!.setLoadingVisible(true)
        }
    }

    private fun isCustomChecked(): Boolean = rdbCustom.isChecked

    private fun checkDateShortcuts(book: Book) {
        // A book with no pickup time is treated as picked up now, so it lands on today's shortcut.
        val pickUpTime = book.pickUpTime ?: DateTime.now(DateTimeZone.UTC).toDate().toString()

        val ct1 = Calendar.getInstance()
        val ct2 = Calendar.getInstance()
        ct2.timeInMillis = DateUtils.parseDate(pickUpTime).time

        // ct1 starts at the current local time and ct2 at the pickup time; only day-of-month
        // values are compared below.
        val today = ct1.get(Calendar.DAY_OF_MONTH)

        // The lenient Calendar rolls past month end. Example: on Jan 31 setting day 32 yields Feb
        // 1, so tomorrow is 1 and ct1's month becomes February.
        ct1.set(Calendar.DAY_OF_MONTH, today + 1)
        val tomorrow = ct1.get(Calendar.DAY_OF_MONTH)

        // A pickup on today's day number puts a red dot on Today and sets todaySelected, which
        // stops fetchIfNotToday from showing the loading flag.
        if(today == ct2.get(Calendar.DAY_OF_MONTH)) {
            rdbToday.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.dot_red, 0)
            todaySelected = true
        } else if(tomorrow == ct2.get(Calendar.DAY_OF_MONTH) && ct1.get(Calendar.MONTH) == ct2.get(Calendar.MONTH)) {
            // Tomorrow's dot also requires the month to match, using ct1's month after the roll
            // above.
            rdbTomorrow.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.dot_red, 0)
        }
    }

    //endregion

    //region FILTER & DATA

    private fun buildDateRange(): Pair<String, String> {
        // Both bounds use local time in this pattern, for example "2024-03-05 00:00:00" to
        // "2024-03-05 23:59:59" for a Today range.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val cal = Calendar.getInstance()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)

        // "0" = today, "1" = tomorrow, "-1" = custom dates from the filter
        var radBtn = if (rdbToday.isChecked) "0" else "-1"
        // Tomorrow wins when checked; when neither Today nor Tomorrow is checked the custom branch
        // is used.
        radBtn = if (rdbTomorrow.isChecked) "1" else radBtn

        var strFromDate: String? = null
        var strToDate: String? = null
        when (radBtn) {
            "0" -> {
                cal.set(year, month, day, 0, 0, 0)
                strFromDate = format.format(cal.time)
                cal.set(year, month, day, 23, 59, 59)
                strToDate = format.format(cal.time)
            }
            "1" -> {
                // Day + 1 relies on Calendar leniency, so the last day of a month yields the first
                // day of the next month.
                cal.set(year, month, day + 1, 0, 0, 0)
                strFromDate = format.format(cal.time)
                cal.set(year, month, day + 1, 23, 59, 59)
                strToDate = format.format(cal.time)
            }
            "-1" -> {
                val arrDate = mCurrentSetting.arrayDate
                // One custom date runs from that exact instant to 23:59:59 of the same day; two
                // dates run from midnight of the first to 23:59:59 of the second. Any other count
                // leaves both bounds null.
                when (arrDate.size) {
                    1 -> {
                        // The start keeps the time of day stored in the date instead of being
                        // reset to midnight, unlike the two-date case.
                        strFromDate = format.format(arrDate[0])
                        cal.time = arrDate[0]
                        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59)
                        strToDate = format.format(cal.time)
                    }
                    2 -> {
                        cal.time = arrDate[0]
                        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0)
                        strFromDate = format.format(cal.time)
                        cal.time = arrDate[1]
                        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 23, 59, 59)
                        strToDate = format.format(cal.time)
                    }
                }
            }
        }

        // Null bounds become empty strings, so a custom range with zero or more than two dates is
        // sent as two empty strings.
        return Pair(strFromDate.orEmpty(), strToDate.orEmpty())
    }

    private fun reloadTrips() {
        // The filter is pushed to the view model before the location request, so the view model
        // holds the current filter before the list is fetched.
        viewModel!!.setCurrentFilter(mCurrentSetting)
        // When no location is found, or the fragment is detached by the time it arrives, nothing
        // is fetched and a spinner already shown keeps spinning.
        requestLocation { location ->
            if (location != null && isAdded) {
                loadTrips(location)
            }
        }
    }

    private fun loadTrips(location: Location) {
        val date = buildDateRange()
        // Only zones flagged as current are sent, as their ids; a null id becomes an empty string.
        val currentZones = mCurrentSetting.zones.filter { it.isCurrentZone == true}.map { it._id.orEmpty() }
        viewModel!!.getMarketplaceList(location, date, currentZones, mCurrentSetting).observe(viewLifecycleOwner, Observer  { mObj ->
            swipe_refresh_list.isRefreshing = false

            // Runs before the result is looked at, so the adapter is switched back to marketplace
            // mode even when the request fails.
            adapter.showMarketplaceOnly()
            if(adapter.countRegularBooks() == 0) {
                tvNewTrips.hide()
                RingtonePrefs.stopSound()
            }
            // A 200 response shows its list, or an empty list when the list is null. A 429 only
            // shows a toast and keeps the current books. Other codes leave the list untouched
            // apart from stopping the spinner.
            if (mObj != null) {
                if (mObj.returnCode == 200) {
                    val mData = mObj.list ?: arrayListOf()
                    showTripList(mData)
                } else if (mObj.returnCode == 429) {
                    val activity = activity
                    if (activity != null) {
                        activity.showToast(R.string.too_many_request, true)
                    }
                }
            } else {
                // A null response is treated as an empty result and goes through the same path as
                // an empty list.
                showTripList(arrayListOf())
            }
        })
    }

    private fun showTripList(mData:List<Book>) {
        // An empty result clears books already in the adapter.
        val canShow = mData.isNotEmpty()
        // The books are replaced unless both the result and the adapter are empty, in which case
        // the redundant notify is skipped.
        if (canShow || !adapter.isEmptyBooks()) {
            adapter.setBooks(mData)
            adapter.notifyDataSetChanged()
        }
        // The empty state follows the adapter's contents after the update, not the size of the
        // incoming list.
        if (!adapter.isEmptyBooks()) {
            lvMarket.show()
            tvNoItem.hide()
            imvNoItem.hide()
        } else {
            lvMarket.hide()
            tvNoItem.show()
            imvNoItem.show()
        }

    }

    private fun scheduleRefresh(seconds: Long = 60) {
        // Any running interval is disposed first, so at most one reload timer is active through
        // this field.
        cancelRefresh()
        // Reload the trips on a fixed 60s interval
        refreshDisposable = Observable.interval(seconds, 60, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    // Runs on the main thread because of observeOn; the time is recorded before
                    // the reload so onResume can compute the remaining delay.
                    lastRefreshTime = System.currentTimeMillis()
                    reloadTrips()
                }, Consumer<Throwable> { })
    }

    private fun onZonesLoaded(marketplaceSetting: MarketplaceSetting?) {
        // A null setting, a null zones holder or a null zone list ends the method with no reload.
        val serverZones = marketplaceSetting?.zones?.value
        if(serverZones == null) return
        val currentZones = viewModel!!.zones
        // With no stored zone ids the server's isCurrentZone flags are kept as sent; otherwise
        // each zone is flagged by whether the view model's list contains its id.
        if(!currentZones.isNullOrEmpty()) {
            for (zone in serverZones.toList()) {
                zone.isCurrentZone = currentZones.contains(zone._id)
            }
        }
        // The resulting current zone ids are written back to the view model before the filter is
        // filled.
        val zones = ArrayList(serverZones.filter { it.isCurrentZone == true }.map { it._id.orEmpty() })
        viewModel!!.setZones(zones)

        if(serverZones.isNotEmpty()) {
            // Zones and services are appended to the existing lists in the filter, not swapped in.
            mCurrentSetting.zones.addAll(serverZones)

            val currentServices = viewModel!!.getAdditionalServices()
            val currentServiceList = viewModel!!.getServicesList()

            // Stored payment options win; otherwise the disabled defaults are used and also stored
            // in the view model.
            if (currentServices != null) {
                mCurrentSetting.arrayAddl.addAll(currentServices)
            } else {
                mCurrentSetting.arrayAddl.addAll(defaultServices)
                viewModel!!.setAdditionalServices(defaultServices)
            }

            // The stored service list wins; otherwise the list built in onViewCreated is used and
            // stored.
            if (currentServiceList != null) {
                mCurrentSetting.arrayServices.addAll(currentServiceList)
            } else {
                mCurrentSetting.arrayServices.addAll(additionalServices)
                viewModel!!.setServices(additionalServices)
            }
        } else if(!viewModel!!.isIntercityEnabled()) {
            // With no server zones, the services are added only when intercity is disabled, and
            // nothing is stored in the view model.
            mCurrentSetting.arrayServices.addAll(additionalServices)
        }
        // Every path that gets past the null check ends with a reload using the updated filter.
        reloadTrips()
    }

    private fun cancelRefresh() {
        // A null or already disposed subscription is left alone.
        if ((refreshDisposable != null) && !refreshDisposable!!.isDisposed) {
            refreshDisposable!!.dispose()
        }
    }
    //endregion

    //region EVENT HANDLING

    fun requestInitialLocation() {
        if(!firstLoad) return
        firstLoad = false

        // Looks up the marketplace setting for the first location; onZonesLoaded then fills the
        // filter and runs the first reload. With no location, only a toast is shown.
        requestLocation { location ->
            if (!isAdded) return@requestLocation
            if(location != null) {
                val dmzones = viewModel?.getSettingMarketplace(location)
                dmzones?.observe(viewLifecycleOwner, Observer<MarketplaceSetting> { setting ->
                    onZonesLoaded(setting)
                })
            } else {
                val activity = activity
                if (activity != null) {
                    activity.showToast(R.string.location_cannot_determined, true)
                }
            }
        }
        // The timer starts right away with a 60 s first delay, whether or not a location arrives.
        lastRefreshTime = System.currentTimeMillis()
        scheduleRefresh()
    }

    private fun acceptBooking(book: Book) {
        // Shows the loading indicator and marks the book in the view model before the location is
        // requested; both happen even if the request later fails.
        showLoading()
        viewModel!!.setBookMarked(book.bookId!!, true)
        requestLocation { location ->
            val activity = activity
            // With no activity the accept stops here, after RingtonePrefs.stopSound(), and the
            // book stays marked.
            if (activity == null) {
                RingtonePrefs.stopSound()
                return@requestLocation
            }
            // Without a location the accept is dropped and the book is taken off the list.
            if (location == null) {
                onBookRemoved(book)
                return@requestLocation
            }
            // The ids of the other regular books in the adapter are sent with the route request.
            val existBookIds = adapter.getRegularBookIdsExcept(book.bookId)
            // The book is removed from the list on every response, success included, before the
            // return code is checked.
            viewModel!!.getBookingRoute(book, location, existBookIds).observe(viewLifecycleOwner, Observer<ApiResponse2> { mObj ->
                onBookRemoved(book)
                // A null response maps to -1 and falls to the default branch, which shows the
                // "another driver accepted" toast.
                when (mObj?.returnCode ?: -1) {
                    200 -> {
                        // An accepted reservation stays on this screen: it is posted on the bus
                        // with updateStatus 2, a reservation notice is scheduled with the view
                        // model's timeout, and an alert is shown. An accepted ride posts
                        // RefreshEvent, opens the bookings screen for this id and finishes the
                        // host activity.
                        if (book.isReservation) {
                            book.updateStatus = 2
                            getBus().post(BookEvent(book))
                            BookingNotifier.notifyReservation(activity, viewModel!!.getTimeout(), book)
                            activity.showAlert(R.string.driver_accept_reservation)
                        } else {
                            RingtonePrefs.stopSound()
                            getBus().post(RefreshEvent())
                            activity.startActivity(BooksActivity.createIntent(activity, book.bookId!!))
                            activity.finish()
                        }
                    }
                    304 -> {
                        activity.showDialog(getString(R.string.error_another_driver_accept, book.bookId))
                    }
                    305 -> {
                        activity.showDialog(getString(R.string.market_error_cancel_pax, book.bookId))
                    }
                    306 -> {
                        activity.showDialog(getString(R.string.market_error_cancel_cc, book.bookId))
                    }
                    308 -> {
                        activity.showAlert(R.string.market_error_balance)
                    }
                    309 -> {
                        activity.showDialog(getString(R.string.market_error_cancel_web_booking, book.bookId))
                    }
                    310 -> {
                        activity.showDialog(getString(R.string.market_error_cancel_timeout, book.bookId))
                    }
                    312 -> {
                        // Code 312 shows the server's own message and buttons through
                        // showActionResult.
                        showActionResult(mObj!!)
                    }
                    301 -> {
                        activity.showAlert(R.string.error_overlap_time)
                    }
                    else -> {
                        activity.showMessageToast(getString(R.string.error_another_driver_accept, book.bookId), true)
                    }
                }
            })

        }
    }

    @Subscribe
    fun onMarketEvent(evt: NewTripEvent) {
        // A book that is not from the marketplace skips every filter and goes to addNewTrip.
        val book = evt.book
        if (!book.marketplace) {
            addNewTrip(book)
            return
        }
        // A marketplace book must have a pickup zone id that matches a current zone id in the
        // filter; a book with no pickup never matches, since non-null ids are compared with a null
        // zone.
        val filterZones = mCurrentSetting.zones.filter { it.isCurrentZone == true}.map { it._id }
        var allowZone = false
        for (i in filterZones.indices) {
            val zoneId = filterZones[i]
            if (zoneId == book.pickup?.zoneId) {
                allowZone = true
                break
            }
        }
        if (!allowZone) return

        // Enabled service names are renamed to the book job types, so "transport" becomes
        // "rideHailing" and "parcel" becomes "delivery"; the book's jobType must then be in this
        // list.
        var serviceIndex = mCurrentSetting.arrayServices.filter { it.enable == true }.mapTo(ArrayList()) { it.text }
        var addlIndex = mCurrentSetting.arrayAddl.filter { it.enable == true }.map { it.text }
        val transportIndex = serviceIndex.indexOf("transport")
        if (transportIndex != -1) {
            serviceIndex[transportIndex] = "rideHailing"
        }
        val parcelIndex = serviceIndex.indexOf("parcel")
        if (parcelIndex != -1) {
            serviceIndex[parcelIndex] = "delivery"
        }
        if(!serviceIndex.contains(book.jobType)) return
        // Cash on delivery takes precedence over cash on pickup; a book with neither flag gets an
        // empty string.
        var addl = ""
        if(book.deliveryInfo?.cashOnDelivery == true) {
            addl = "cashOnDelivery"
        } else if(book.deliveryInfo?.cashOnPickUp == true) {
            addl = "cashOnPickUp"
        }
        val allowAddl = addlIndex.isNotEmpty() && addlIndex.contains(addl)
        // With no payment options enabled every book passes. Otherwise the book's option must be
        // enabled: for example, with only "cashOnDelivery" enabled, a cash-on-pickup book and a
        // book with neither flag are both dropped.
        if(!allowAddl && addlIndex.isNotEmpty()) return
        val index = adapter.indexOfBook(book)
        // A book already shown is moved rather than counted again, so the counter grows only for
        // books that are new to the list.
        if (index != -1) { // update list
            adapter.removeBook(book)
        } else {
            newTripsCount++
        }
        // Marketplace books are inserted at the adapter's split index, while addNewTrip puts
        // regular books at position 0.
        adapter.insertBook(adapter.splitIndex, book)
        adapter.notifyDataSetChanged()
        tvNewTrips.text = getString(R.string.new_trips, newTripsCount.toString())
        tvNewTrips.show()
        lvMarket.show()
        tvNoItem.hide()
        imvNoItem.hide()
        RingtonePrefs.playMarketplaceSound(requireContext())

        // Runs after the book is shown, so the date dot reflects the trip that just arrived.
        checkDateShortcuts(book)

    }

    private fun addNewTrip(book: Book) {
        // Removing first keeps one copy of the book; unlike onMarketEvent, the counter grows even
        // when the book was already listed.
        adapter.removeBook(book)
        newTripsCount++
        adapter.insertBook(0, book)
        adapter.notifyDataSetChanged()
        tvNewTrips.text = getString(R.string.new_trips, newTripsCount.toString())
        tvNewTrips.show()
        lvMarket.show()
        tvNoItem.hide()
        imvNoItem.hide()

        countDownTimer?.cancel()
        // offerInterval is read as milliseconds, with 30000 ms as the default; with a 200 ms tick
        // a 30 s offer gives about 150 expiry passes before onFinish.
        val timeOutMillis = book.offerInterval?.toLong() ?: 30 * 1000L
        // A newer trip cancels this countdown, so only the latest regular book gets a final
        // onFinish pass and empty-state update.
        countDownTimer = object : CountDownTimer(timeOutMillis, 200) {

            override fun onTick(millisUntilFinished: Long) {
                adapter.filterExpiredBooks()
            }

            override fun onFinish() {
                adapter.filterExpiredBooks()
                updateEmptyState()
            }
        }
        countDownTimer?.start()

        // The new-trip sound uses the ringtone setting stored in the view model.
        RingtonePrefs.playNewTripSound(requireContext(), viewModel!!.getRingtoneSetting())

        requestLocationForBook(book)
    }

    private fun requestLocationForBook(book: Book) {
        // The location may be null here and is passed to receivedMP as it is.
        requestLocation { location ->
            viewModel?.receivedMP(book, book.bookFrom, location)
        }
    }

    private fun updateEmptyState() {
        // Guards the timer and the response callbacks that can fire after the fragment is
        // detached.
        if (!isAdded) return
        // When no regular books remain, tvNewTrips is hidden only if the adapter also counts no
        // new items, and the sound is stopped either way.
        if(adapter.countRegularBooks() == 0) {
            if(adapter.countNewTips() == 0) tvNewTrips.hide()
            RingtonePrefs.stopSound()
        }
        // The list is only hidden here; showing it again happens where books are added.
        if (adapter.isEmptyBooks()) {
            lvMarket.hide()
            tvNoItem.show()
            imvNoItem.show()
        }
    }

    @Subscribe
    fun onBookEvent(evt: BookingEvent) {
        val book = evt.book
        // Only non-marketplace books are removed locally; marketplace books rely on the reload
        // that follows in every case.
        if (!book.marketplace) {
            onBookRemoved(book)
        }
        reloadTrips()
    }

    //endregion

    //region HELPERS

    private fun onBookRemoved(book: Book) {
        if (!isAdded) return
        // Calls setBookMarked with only the book id, unlike the call with true made when an accept
        // starts.
        viewModel?.setBookMarked(book.bookId!!)
        adapter.removeBook(book)
        adapter.notifyDataSetChanged()
        updateEmptyState()
    }

    private fun showActionResult(mObj: ApiResponse2) {
        // A detached fragment shows nothing.
        val activity = activity ?: return
        var config = ConfirmDialogConfig()
        var deepLink: String? = null
        // Without buttons the dialog uses a default config and no deep link, so its callback
        // resolves a null link.
        if(!mObj.buttons.isNullOrEmpty()) {
            val button0 = mObj.buttons!![0]
            deepLink = button0.deeplink
            var button1: ActionButton? = null
            // A missing second button is caught, which leaves all negative fields null and gives a
            // one-button dialog.
            try {
                button1 = mObj.buttons!![1]
            } catch (e: Throwable) { }
            config = ConfirmDialogConfig(
                positiveText = button0.text,
                positiveBackgroundColor = button0.backgroundColor,
                positiveTextColor = button0.textColor,
                negativeText = button1?.text,
                negativeBackgroundColor = button1?.backgroundColor,
                negativeTextColor = button1?.textColor,
                banner = mObj.banner
            )
        }
        ViewUtils.showConfirmDialog(activity, mObj.message.orEmpty(), config) {
            // The deep link is resolved only when the dialog callback runs, and nothing starts
            // when no intent is found for it.
            val intent = ViewUtils.getDeeplinkIntent(deepLink, activity)
            if(intent != null) startActivity(intent)
        }
    }

    private fun showFilterDialog() {
        DetailsDialogFragment().apply {
            // The dialog gets the view model's current status text and auth token before it is
            // shown.
            statusText = this@NearbyTripsFragment.viewModel!!.currentStatusText
            authToken = this@NearbyTripsFragment.viewModel!!.authToken
            // The callback always returns true and calls setPromoTrue only when it is passed 1.
            resetFilter = {
                if(it == 1) { this@NearbyTripsFragment.viewModel!!.setPromoTrue() }
                true
            }
        }.show(childFragmentManager, "")
    }
    //endregion
}
