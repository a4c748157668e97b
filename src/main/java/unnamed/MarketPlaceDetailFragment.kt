/*
 * Shows one open marketplace booking to a driver and lets them accept it, then reacts to the
 * server's answer. The fragment has two panels in one layout: a booking info panel filled by
 * bindBookDetails, and a map panel that loadMap initialises once and drawRoute fills with markers
 * and the decoded route. Accepting follows a fixed path: checkDistanceAndAccept asks for the
 * device location, compares the last driving distance from directionResult with the view model's
 * limit, and calls acceptBook. acceptResult then feeds handleAcceptResponse, which picks a dialog
 * by return code. The book field is shared by every step and must be set before onViewCreated.
 */
package unnamed

import android.text.TextUtils
import android.annotation.SuppressLint
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.bookings.location.BookLocationActivity
import com.ralvalix.driver.ui.note.NoteActivity
import com.mivitra.coastcabdriver.R
import com.mivitra.mapprovider.map.QUpMap

import java.util.Calendar

import javax.inject.Inject

/**
 * Screen fragment driven by MarketPlaceDetailViewModel; every method after onViewCreated's early
 * return assumes book is non-null and the view exists, so most lookups use requireView() and `!!`.
 */
class MarketPlaceDetailFragment @Inject constructor() : BaseFragment<MarketPlaceDetailViewModel>() {

    /**
     * Injected booking being shown; when it is null, onViewCreated binds nothing and registers no
     * click handlers or observers.
     */
    @JvmField
    @Inject
    var book: Book? = null

    /**
     * Set once the map reports its first camera start, so loadMap skips a second initialisation;
     * setMapReady can reset it from outside.
     */
    private var mapReady = false
    /**
     * Last driving distance to the pickup from directionResult, in the unit the view model
     * reports; stays null until the first direction result arrives.
     */
    private var currentDistance: Double? = null

    /**
     * Holds each route polyline that the map returned from addPolyline.
     */
    private val overlays = arrayListOf<Any>()

    /**
     * Back closes the map panel first and restores the info panel, returning true so the host does
     * not also handle it; only when the map is not shown does the base class decide.
     */
    override fun onBackPressed(): Boolean {
        if (requireView().findViewById<View>(ViewIds.viewMaps).isShown) {
            ViewUtils.hide(requireView().findViewById(ViewIds.viewMaps))
            ViewUtils.show(requireView().findViewById(ViewIds.viewBookInfo))
            return true
        }
        return super.onBackPressed()
    }

    /**
     * Gets a location first, then decides whether acceptance needs a confirmation; the location
     * only gates the flow (no-op when null or when the fragment is detached), while the compared
     * distance comes from the earlier direction request.
     */
    private fun checkDistanceAndAccept() {
        requestLocation {
            if (!isAdded || it == null) return@requestLocation
            // With no direction result yet, the distance counts as 0.0, so the accept goes
            // straight to acceptBook without a warning.
            val distance = currentDistance ?: 0.0
            // A null limit becomes 0.0, so any positive distance then asks for confirmation; with
            // a limit of 3.0, a distance of 5.2 shows the warning while 2.9 accepts directly.
            if (distance > (viewModel!!.acceptDistanceLimit() ?: 0.0)) {
                val template = viewModel!!.findItemByKey("warning_accept_job_far")
                // A server-provided template under "warning_accept_job_far" is preferred, with the
                // booking id, user name and fleet name filled in; without it, the bundled string
                // resource is shown instead, and either confirm action calls acceptBook.
                if (template != null) {
                    val message: String = template.message.orEmpty()
                    val formatted: String = DialogUtils.buildMessage(message, bookId = "#${book?.bookId}", userFullName = viewModel!!.userFullName, fleetName = viewModel!!.fleetName)
                    MessageDialog(requireActivity(), template, formatted, { intent -> startActivity(ViewUtils.buildIntent(intent, requireActivity())) }) {
                        viewModel!!.acceptBook(book!!, it)
                    }.show()
                } else {
                    activity?.also { a ->
                        ViewUtils.showDialog(a, R.string.warning_accept_job_far) { viewModel!!.acceptBook(book!!, it) }
                    }
                }
            } else {
                viewModel!!.acceptBook(book!!, it)
            }
        }
    }

    /**
     * Clears the map and enables gestures, adds the booking's location markers, and draws the
     * encoded overview route. It then fits the camera to the markers when their spread is large
     * enough.
     */
    private fun drawRoute(book: Book) {
        val builder = LatLngBounds.Builder()
        requireView().findViewById<QUpMap>(ViewIds.map).run {
            setGestureEnable(true)
            clearMap()
        }

        // createMarkers both places the markers and includes each position in builder, so the
        // bounds below cover the booking's locations only, not the decoded route points.
        book.listLocationItems().createMarkers(builder, requireView().findViewById(ViewIds.map))
        // The overview polyline string is decoded into the ordered LatLng list that becomes the
        // drawn route.
        val listRoutePoints = ArrayList<LatLng>(PolylineDecoder.decode(book.overviewPolyline))

        val polylineOptions = PolylineOptions().addAll(listRoutePoints)
        val polyline = requireView().findViewById<QUpMap>(ViewIds.map).addPolyline(polylineOptions)
        if (polyline != null) {
            overlays.add(polyline)
        }
        builder.build()?.let {
            val ne = it.northeast
            val sw = it.southwest
            val distance = FloatArray(1)
            Location.distanceBetween(ne.latitude, ne.longitude, sw.latitude, sw.longitude, distance)

            // Location.distanceBetween writes metres into distance[0]; the camera only moves when
            // the bounds' diagonal exceeds 200 m, so a booking whose points lie within 200 m keeps
            // the current camera.
            if (distance[0] > 200) {
                requireView().findViewById<QUpMap>(ViewIds.map).moveToBounds(it)
                try {
                    // After fitting the bounds the zoom is lowered by 0.5, e.g. 14.0 becomes 13.5,
                    // so the view ends up slightly wider than the fitted bounds; any failure while
                    // reading or setting the zoom is ignored.
                    requireView().findViewById<QUpMap>(ViewIds.map).zoomLevel?.let { zoom ->
                        requireView().findViewById<QUpMap>(ViewIds.map).zoomToLevel(zoom - 0.5f)
                    }
                } catch (ignore: Throwable) {
                }
            }
        }
    }

    /**
     * Wires the screen once the view exists. It binds the booking details first, then the click
     * handlers, then the LiveData observers tied to viewLifecycleOwner, so they stop with the
     * view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        // Without a booking the screen stays unbound; every handler below relies on book being
        // non-null.
        if (book == null) return
        bindBookDetails()
        ViewUtils.setOnClick(requireView().findViewById(ViewIds.imv_close)) { activity?.finish() }
        ViewUtils.setOnClick(requireView().findViewById(ViewIds.tvBookId)) { activity?.finish() }
        // Accepting always goes through the distance check, never straight to the view model.
        ViewUtils.setOnClick(requireView().findViewById(ViewIds.btn_accept)) { checkDistanceAndAccept() }

        ViewUtils.setOnClick(requireView().findViewById(ViewIds.tvFlight)) {
            // Flight info is only requested when the booking has an ident; bindBookDetails shows
            // the detail icon under the same condition.
            if (!book!!.ident.isNullOrEmpty()) {
                viewModel!!.getFlightInfo(book?.ident, book?.departureTime, book?.faFlightID)
            }
        }

        // Opening the map panel initialises the map on first use; loadMap returns at once when
        // mapReady is already set.
        ViewUtils.setOnClick(requireView().findViewById(ViewIds.imvNavigate)) {
            loadMap()
            ViewUtils.hide(requireView().findViewById(ViewIds.viewBookInfo))
            ViewUtils.show(requireView().findViewById(ViewIds.viewMaps))
        }

        ViewUtils.setOnClick(requireView().findViewById(ViewIds.imvBack)) {
            ViewUtils.show(requireView().findViewById(ViewIds.viewBookInfo))
            ViewUtils.hide(requireView().findViewById(ViewIds.viewMaps))
        }

        // Accept results go to handleAcceptResponse, and flight info results open a dialog that
        // uses the 24-hour setting and the current booking.
        viewModel!!.acceptResult().observe(viewLifecycleOwner, Observer { handleAcceptResponse(it) })
        viewModel!!.flightInfoResult().observe(viewLifecycleOwner, Observer { FlightInfoDialog(requireActivity(), it, viewModel!!.use24HourFormat(), book!!).show() })

        // Answers the direction request sent from bindBookDetails: it hides the progress
        // indicator, shows the formatted distance and keeps the raw value for the accept check.
        // LiveData hands its latest value to a new observer, so a result posted earlier still
        // arrives here.
        viewModel!!.directionResult().observe(viewLifecycleOwner, Observer {
            ViewUtils.hide(requireView().findViewById(ViewIds.pgDirection))
            requireView().findViewById<TextView>(ViewIds.tvDistanceToAddress).text =
                DialogUtils.formatDistance(requireActivity(), it.distance, viewModel!!.distanceUnit())
            currentDistance = it.distance
        })

        // On every layout pass the back icon is moved to 65 pixels above the navigate icon's
        // on-screen y. The null check stops the callback once the fragment's view is gone.
        requireView().findViewById<ImageView>(ViewIds.imvNavigate).viewTreeObserver.addOnGlobalLayoutListener {
            if (getView()?.findViewById<ImageView>(ViewIds.imvNavigate) == null) return@addOnGlobalLayoutListener
            val location = IntArray(2)
            requireView().findViewById<ImageView>(ViewIds.imvNavigate).getLocationOnScreen(location)
            requireView().findViewById<ImageView>(ViewIds.imvBack).y = location[1].toFloat() - 65
        }
    }

    /**
     * Maps the accept call's return code to a reaction; a code not listed here does nothing. For
     * codes 301 to 310, a server template found by key wins over the bundled string, and the text
     * is built with the same booking id, user name and fleet name placeholders.
     */
    private fun handleAcceptResponse(response: ApiResponse2) {
        when (response.returnCode) {
            200 -> {
                book!!.run {
                    // An accepted reservation is marked with updateStatus 2 and broadcast as a
                    // BookEvent, and the accept notification is raised. The screen closes only
                    // after the confirmation dialog, which posts a BookingEvent first.
                    if (isReservation) {
                        // reservation
                        updateStatus = 2
                        getBus().post(BookEvent(this))
                        BookingNotifier.notifyAccepted(requireActivity(), viewModel!!.notifyType(), this)
                        val template = viewModel!!.findItemByKey("driver_accept_reservation")
                        if (template != null) {
                            val message: String = template.message.orEmpty()
                            val formatted: String = DialogUtils.buildMessage(message, bookId = "#${book?.bookId}", userFullName = viewModel!!.userFullName, fleetName = viewModel!!.fleetName)
                            MessageDialog(requireActivity(), template, formatted, { intent -> startActivity(ViewUtils.buildIntent(intent, requireActivity())) }) {
                                getBus().post(BookingEvent(book!!))
                                activity?.finish()
                            }.show()
                        } else {
                            activity?.let { a -> ViewUtils.showResAlert(a, R.string.driver_accept_reservation) {
                                getBus().post(BookingEvent(book!!))
                                activity?.finish()
                            } }
                        }
                    } else {
                        // An accepted job closes this screen at once: it flushes the ringtone
                        // prefs, posts a RefreshEvent and opens the bookings screen for this
                        // booking id. book.bookId must be non-null here.
                        activity?.also { activity ->
                            RingtonePrefs.flush()
                            getBus().post(RefreshEvent())
                            activity.startActivity(BooksActivity.createIntent(activity, book!!.bookId!!))
                            activity.finish()
                        }
                    }
                }
            }
            // Codes 301, 302, 303, 304 and 308 only inform the driver, and the screen stays open
            // after the dialog.
            301 -> {
                val template = viewModel!!.findItemByKey("error_overlap_time")
                if (template != null) {
                    val message: String = template.message.orEmpty()
                    val formatted: String = DialogUtils.buildMessage(message, bookId = "#${book?.bookId}", userFullName = viewModel!!.userFullName, fleetName = viewModel!!.fleetName)
                    MessageDialog(requireActivity(), template, formatted, { intent -> startActivity(ViewUtils.buildIntent(intent, requireActivity())) }) {}.show()
                } else {
                    // When the fragment is detached, `activity ?: return` leaves the whole method,
                    // so no alert is shown.
                    ViewUtils.showResAlert(activity ?: return, R.string.error_overlap_time)
                }
            }
            302 -> {
                val template = viewModel!!.findItemByKey("error_max_accept_all_time")
                if (template != null) {
                    val message: String = template.message.orEmpty()
                    // The response limit is passed as the limit placeholder to the template, or as
                    // the format argument of the fallback string.
                    val formatted: String = DialogUtils.buildMessage(message, limit = response.limit, bookId = "#${book?.bookId}", userFullName = viewModel!!.userFullName, fleetName = viewModel!!.fleetName)
                    MessageDialog(requireActivity(), template, formatted, { intent -> startActivity(ViewUtils.buildIntent(intent, requireActivity())) }) {}.show()
                } else {
                    ViewUtils.showAlert(activity ?: return, getString(R.string.error_max_accept_all_time, response.limit))
                }
            }
            303 -> {
                val template = viewModel!!.findItemByKey("error_limit_job")
                if (template != null) {
                    val message: String = template.message.orEmpty()
                    // For this code the same response limit fills the pendingLimit placeholder
                    // instead of limit.
                    val formatted: String = DialogUtils.buildMessage(message, pendingLimit = response.limit, bookId = "#${book?.bookId}", userFullName = viewModel!!.userFullName, fleetName = viewModel!!.fleetName)
                    MessageDialog(requireActivity(), template, formatted, { intent -> startActivity(ViewUtils.buildIntent(intent, requireActivity())) }) {}.show()
                } else {
                    ViewUtils.showAlert(activity ?: return, getString(R.string.error_limit_job, response.limit))
                }
            }
            304 -> {
                val template = viewModel!!.findItemByKey("error_another_driver_accept")
                if (template != null) {
                    val message: String = template.message.orEmpty()
                    val formatted: String = DialogUtils.buildMessage(message, bookId = "#${book?.bookId}", userFullName = viewModel!!.userFullName, fleetName = viewModel!!.fleetName)
                    MessageDialog(requireActivity(), template, formatted, { intent -> startActivity(ViewUtils.buildIntent(intent, requireActivity())) }) {}.show()
                } else {
                    activity?.also { ViewUtils.showAlert(it, getString(R.string.error_another_driver_accept, book!!.bookId)) }
                }
            }
            // Codes 305, 306, 307, 309 and 310 end the booking on this screen: whichever dialog is
            // shown, its action posts a BookingEvent for the booking and finishes the activity.
            305 -> {
                val template = viewModel!!.findItemByKey("market_error_cancel_pax")
                if (template != null) {
                    val message: String = template.message.orEmpty()
                    val formatted: String = DialogUtils.buildMessage(message, bookId = "#${book?.bookId}", userFullName = viewModel!!.userFullName, fleetName = viewModel!!.fleetName)
                    MessageDialog(requireActivity(), template, formatted, { intent -> startActivity(ViewUtils.buildIntent(intent, requireActivity())) }) {
                        getBus().post(BookingEvent(book!!))
                        activity?.finish()
                    }.show()
                } else {
                    activity?.also {
                        book!!.run {
                            ViewUtils.showAlert(it, getString(R.string.market_error_cancel_pax, bookId)) {
                                getBus().post(BookingEvent(book!!))
                                activity?.finish()
                            }
                        }
                    }
                }
            }
            306 -> {
                val template = viewModel!!.findItemByKey("market_error_cancel_cc")
                if (template != null) {
                    val message: String = template.message.orEmpty()
                    val formatted: String = DialogUtils.buildMessage(message, bookId = "#${book?.bookId}", userFullName = viewModel!!.userFullName, fleetName = viewModel!!.fleetName)
                    MessageDialog(requireActivity(), template, formatted, { intent -> startActivity(ViewUtils.buildIntent(intent, requireActivity())) }) {
                        getBus().post(BookingEvent(book!!))
                        activity?.finish()
                    }.show()
                } else {
                    activity?.also {
                        book!!.run {
                            ViewUtils.showAlert(it, getString(R.string.market_error_cancel_cc, bookId)) {
                                getBus().post(BookingEvent(book!!))
                                activity?.finish()
                            }
                        }
                    }
                }
            }
            307 -> {
                val template = viewModel!!.findItemByKey("market_error_accept_timeout")
                if (template != null) {
                    val message: String = template.message.orEmpty()
                    val formatted: String = DialogUtils.buildMessage(message, bookId = "#${book?.bookId}", userFullName = viewModel!!.userFullName, fleetName = viewModel!!.fleetName)
                    MessageDialog(requireActivity(), template, formatted, { intent -> startActivity(ViewUtils.buildIntent(intent, requireActivity())) }) {
                        getBus().post(BookingEvent(book!!))
                        activity?.finish()
                    }.show()
                } else {
                    activity?.also {
                        book!!.run {
                            ViewUtils.showAlert(it, getString(R.string.market_error_accept_timeout, bookId)) {
                                getBus().post(BookingEvent(book!!))
                                activity?.finish()
                            }
                        }
                    }
                }
            }
            308 -> {
                val template = viewModel!!.findItemByKey("market_error_balance")
                if (template != null) {
                    val message: String = template.message.orEmpty()
                    val formatted: String = DialogUtils.buildMessage(message, bookId = "#${book?.bookId}", userFullName = viewModel!!.userFullName, fleetName = viewModel!!.fleetName)
                    MessageDialog(requireActivity(), template, formatted, { intent -> startActivity(ViewUtils.buildIntent(intent, requireActivity())) }) {}.show()
                } else {
                    ViewUtils.showResAlert(activity ?: return, R.string.market_error_balance)
                }
            }
            309 -> {
                val template = viewModel!!.findItemByKey("market_error_cancel_web_booking")
                if (template != null) {
                    val message: String = template.message.orEmpty()
                    val formatted: String = DialogUtils.buildMessage(message, bookId = "#${book?.bookId}", userFullName = viewModel!!.userFullName, fleetName = viewModel!!.fleetName)
                    MessageDialog(requireActivity(), template, formatted, { intent -> startActivity(ViewUtils.buildIntent(intent, requireActivity())) }) {
                        getBus().post(BookingEvent(book!!))
                        activity?.finish()
                    }.show()
                } else {
                    activity?.also {
                        book!!.run {
                            ViewUtils.showAlert(it, getString(R.string.market_error_cancel_web_booking, bookId)) {
                                getBus().post(BookingEvent(book!!))
                                activity?.finish()
                            }
                        }
                    }
                }

            }
            310 -> {
                val template = viewModel!!.findItemByKey("market_error_cancel_timeout")
                if (template != null) {
                    val message: String = template.message.orEmpty()
                    val formatted: String = DialogUtils.buildMessage(message, bookId = "#${book?.bookId}", userFullName = viewModel!!.userFullName, fleetName = viewModel!!.fleetName)
                    MessageDialog(requireActivity(), template, formatted, { intent -> startActivity(ViewUtils.buildIntent(intent, requireActivity())) }) {
                        getBus().post(BookingEvent(book!!))
                        activity?.finish()
                    }.show()
                } else {
                    activity?.also {
                        book!!.run {
                            ViewUtils.showAlert(it, getString(R.string.market_error_cancel_timeout, bookId)) {
                                getBus().post(BookingEvent(book!!))
                                activity?.finish()
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Initialises the map once, centred on the device location when one is available, and draws
     * the route when the map first starts its camera.
     */
    private fun loadMap() {
        // Skips the initialisation when a previous camera start has already set mapReady.
        if (mapReady) return
        requestLocation { location ->
            val myLatLng = if (location != null) LatLng(location.latitude, location.longitude) else null
            // The location callback can fire after the fragment is removed, so it stops before
            // touching the view.
            if (!isAdded) return@requestLocation
            requireView().findViewById<QUpMap>(ViewIds.map).initMap(childFragmentManager, viewModel!!.mapProvider(),
                    myLatLng, object : QUpMap.MapEventListener() {
                // The first camera start marks the map ready, turns rotation off and then draws
                // the route for this booking. Any error in these steps is swallowed, so the map
                // panel then simply stays without a route.
                override fun onCameraStart() {
                    if (!isAdded) return
                    try {
                        mapReady = true
                        requireView().findViewById<QUpMap>(ViewIds.map).setRotateGesturesEnabled(false)
                        requireView().findViewById<QUpMap>(ViewIds.map).destroyMap()
                        drawRoute(book!!)
                    } catch (ignore: Throwable) {
                    }
                }
            }, true)
        }
    }

    /**
     * Fills the info panel from the booking: payment tag, locations, fare, driving distance
     * request, passengers, note, flight, rate, pickup time, footer figures, services and gross
     * earning. Parts of the layout are hidden when their data is absent.
     */
    private fun bindBookDetails() {
        val book = this.book ?: return
        val method = book.paymentText
        // paymentText is a string resource id; 0, or the view model's hide setting, hides the tag.
        // Otherwise the offline or online background is chosen from the booking.
        if (!viewModel!!.isHidePaymentMethod() && method != 0) {
            requireView().findViewById<TextView>(ViewIds.tvMethod).background =
                if (book.isOfflinePayment()) ViewUtils.getDrawable(requireActivity(), R.drawable.bg_tag_offline)
                else ViewUtils.getDrawable(requireActivity(), R.drawable.bg_tag_online)
            requireView().findViewById<TextView>(ViewIds.tvMethod).setText(method)
        } else {
            ViewUtils.hide(requireView().findViewById(ViewIds.tvMethod))
        }

        // book.pickup must be non-null; the block is run with it as receiver, though the steps
        // inside read from book.
        book.pickup!!.apply {
            // TOP
            book.listLocationItems(true).also { items ->
                items.addLocationItems(requireView().findViewById(ViewIds.ll_location), addressLength = viewModel!!.locationDisplayMode()) {
                    startActivity(BookLocationActivity.newIntent(requireContext(), book))
                }
            }

            // The fare row is only bound when the booking has a destination with a non-empty
            // address; otherwise both the info row and the amount are hidden.
            if (book.destination != null && !book.destination!!.address.isNullOrEmpty()) {
                bindFare(book)
            } else {
                ViewUtils.hide(requireView().findViewById(ViewIds.viewInfo))
                ViewUtils.hide(requireView().findViewById(ViewIds.tvAmount))
            }

            // Asks for driving directions from the current device location to the pickup; the
            // answer comes back through directionResult in onViewCreated and feeds
            // currentDistance.
            requestLocation { location ->
                if (location != null && isAdded) {
                    // The origin is "latitude,longitude" from the doubles' text, e.g. 10.5 and
                    // 106.7 give "10.5,106.7".
                    val origin = String.format("%s,%s", location.latitude, location.longitude)
                    viewModel!!.getDirection(requireActivity(), origin, book.pickup!!.latLngString)
                }
            }

            // The passengers and luggage line needs both counts; if either is missing, the whole
            // line is hidden.
            if (book.paxNumber != null && book.luggageNumber != null) {
                requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvLuggage).text = getString(R.string.pax_luggage_number,
                        book.paxNumber!!.toString(), book.luggageNumber!!.toString())
            } else {
                ViewUtils.hide(requireView().findViewById(ViewIds.tvLuggage))
            }

            // Bookings with the superHelper flag show their instructions as a note of up to five
            // lines that opens NoteActivity. The plain note is then not used, and with null
            // instructions tvNote is left as the layout set it.
            if (book.superHelper) {
                if (book.instructions != null) {
                    ViewUtils.show(requireView().findViewById(ViewIds.tvNote))
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvNote).setSingleLine(false)
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvNote).maxLines = 5
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvNote).hint = getString(R.string.items_to_get)
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvNote).text = book.instructions!!.content
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvNote).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_note, 0, R.drawable.ic_detail, 0)
                    ViewUtils.setOnClick(requireView().findViewById(ViewIds.tvNote)) { startActivity(NoteActivity.Navigator.createIntent(requireActivity(), book.instructions!!)) }
                }

            } else {
                // Other bookings show a non-empty note on one line, and tapping its note icon
                // opens the full text in a titled dialog.
                if (!book.note.isNullOrEmpty()) {
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvNote).text = book.note
                    ViewUtils.show(requireView().findViewById(ViewIds.tvNote))
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvNote).setSingleLine(true)
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvNote).maxLines = 1
                    requireView().findViewById<TextView>(ViewIds.tvNote)
                            .setIconClick(R.drawable.ic_note) {
                                activity?.also {
                                    ViewUtils.showTitledMessage(it, R.string.note, book.note!!)
                                }
                            }
                }
            }

            // FLIGHT
            val flightContent = if (book.hasFlightInfo()) book.airlineAndFlight else null
            // Booking type 0 and 1 add the on-curb or meet-and-greet label to the flight line; any
            // other type adds no label.
            val infoId = when (book.type) {
                0 -> R.string.on_curb
                1 -> R.string.meet_greet
                else -> 0
            }
            // With a label, the line reads "label - flight" or just the label; without one, it
            // shows the flight text alone or is hidden when there is no flight text.
            if (infoId != 0) {
                if (flightContent.isNullOrEmpty()) requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvFlight).text = getString(infoId)
                else requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvFlight).text = String.format("%s - %s", getString(infoId), flightContent)
            } else {
                if (flightContent.isNullOrEmpty()) ViewUtils.hide(requireView().findViewById(ViewIds.tvFlight))
                else requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvFlight).text = flightContent
            }

            // The trailing detail icon only appears when an ident exists, matching the click
            // handler that only then requests flight info.
            val drawable = if (!book.ident.isNullOrEmpty() && context != null) ViewUtils.getDrawable(context!!, R.drawable.ic_detail) else null
            requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvFlight).setCompoundDrawablesRelativeWithIntrinsicBounds(context?.let { ViewUtils.getDrawable(it, R.drawable.ic_flight_info) }, null, drawable, null)

            // BOOKING RATE
            val rateName: String? = when (book.typeRate) {
                // typeRate 2 shows the package rate name and 3 shows round trip. Any other rate
                // falls back to typeMode, where 1 and 2 show from-airport and to-airport.
                2 -> book.packageRateName
                3 -> getString(R.string.round_trip)
                else -> when (book.typeMode) {
                    1 -> getString(R.string.from_airport)
                    2 -> getString(R.string.to_airport)
                    else -> {
                        // With no matching rate or mode the row is hidden; the empty string still
                        // goes to setText below.
                        ViewUtils.hide(requireView().findViewById(ViewIds.tvBookRate))
                        ""
                    }
                }
            }
            requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvBookRate).setText(rateName)
            // c starts at now and is moved to tomorrow below, after today's day, month and year
            // are saved.
            val c = Calendar.getInstance()
            if (book.pickUpTime.isNullOrEmpty()) {
                requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvTime).text = getString(R.string.now)
                requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvTitle).text = getString(R.string.now)
            } else {
                // The pickup string is parsed into a Calendar for the day comparison, while the
                // displayed time is formatted in the booking's timezone with the 24-hour setting.
                val pickupCalendar: Calendar = Calendar.getInstance().apply { this.timeInMillis = TimeFormatter2.parse(book.pickUpTime!!).time }
                val time = TimeFormatter2.formatPickUp(book.pickUpTime!!, timezone,
                        viewModel!!.use24HourFormat()
                )
                val currentDay = c.get(Calendar.DAY_OF_MONTH)
                val currentMonth = c.get(Calendar.MONTH)
                val currentYear = c.get(Calendar.YEAR)
                // Calendar is lenient by default, so day + 1 rolls over: on 31 January this gives
                // 1 February, and the tomorrow check then compares against that date.
                c.set(Calendar.DAY_OF_MONTH, currentDay + 1)
                // Day of month, month and year are compared.
                if (currentDay == pickupCalendar.get(Calendar.DAY_OF_MONTH) && currentMonth == pickupCalendar.get(Calendar.MONTH)
                        && currentYear == pickupCalendar.get(Calendar.YEAR)) {
                    // Pick up in today
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvTime).text = getString(R.string.pick_up_today, time)
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvTitle).text = getString(R.string.pick_up_today, time)
                } else if (c.get(Calendar.DAY_OF_MONTH) == pickupCalendar.get(Calendar.DAY_OF_MONTH) && c.get(Calendar.MONTH) == pickupCalendar.get(Calendar.MONTH)
                        && c.get(Calendar.YEAR) == pickupCalendar.get(Calendar.YEAR)) {
                    // Pick up in tomorrow
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvTime).text = getString(R.string.pick_up_tomorrow, time)
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvTitle).text = getString(R.string.pick_up_tomorrow, time)
                } else {
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvTime).text = time
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvTitle).text = time
                }
            }

            // FOOTER
            requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvBookId).text = book.bookId
            // The market estimate is formatted as a duration with 60L as the second argument; the
            // driving distance below uses the view model's unit.
            requireView().findViewById<TextView>(ViewIds.tvBoardingtime).text = TimeFormatter2.formatDuration(book.estimateMarket.toLong(), 60L, requireContext())
            requireView().findViewById<TextView>(ViewIds.tvDistance).text =
                    DialogUtils.formatDistance(requireActivity(), book.distanceMarket, viewModel!!.distanceUnit())
            bindServices(book)
            val founderFund = book.isFounderFund
            // When promoValue is null or empty, the promo tag is made invisible, keeping its
            // space. Otherwise the tag is shown, and its text is replaced with the founder fund
            // label only for founder fund bookings.
            val isPromo = book.promoValue.isNullOrEmpty()
            if (isPromo) {
                ViewUtils.invisible(requireView().findViewById(ViewIds.tv_promo_on_top))
            } else {
                ViewUtils.show(requireView().findViewById(ViewIds.tv_promo_on_top))
                if (founderFund) {
                    requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tv_promo_on_top).text = getString(R.string.founder_fund)
                }
            }
            if (book.shortTrip) {
                ViewUtils.show(requireView().findViewById(ViewIds.tvShortTrip))
            } else {
                ViewUtils.hide(requireView().findViewById(ViewIds.tvShortTrip))
            }
            //gross earning
            val showGrossPax = book.grossEarning
            // Runs after bindFare, so when gross earning is enabled and present it replaces the
            // fare text on tvAmount. It does not change visibility, so an amount that bindFare hid
            // stays hidden.
            requireView().findViewById<TextView>(ViewIds.tvAmount).apply {
                if (book.isShowGrossEarning() && showGrossPax != null) {
                    text = CurrencyFormatter.format(book.currencyISO, showGrossPax)
                }
            }
        }
    }

    /**
     * Lists the names of active services, comma-separated, in the additional row, hiding the row
     * when none are active. Tapping the row opens the services dialog.
     */
    private fun bindServices(book: Book) {
        val services: List<BookService>? = book.services
        val strings = ArrayList<String>()

        if (services != null && !services.isEmpty()) {
            val bookServices = ArrayList<BookService>()
            for (bookService in services) {
                if (bookService.active) {
                    bookServices.add(bookService)
                }
            }
            for (bookService in bookServices) {
                // Every active service must have a non-null name, or this throws.
                strings.add(bookService.name!!)
            }
        }
        // Two active services named A and B are shown as "A, B".
        if (strings.isNotEmpty()) {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditional)?.also { ViewUtils.show(it) }
            requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditional)?.text = TextUtils.join(", ", strings)
        } else {
            requireView().findViewById<com.mivitra.lib.ui.TextView>(ViewIds.tvAdditional)?.also { ViewUtils.hide(it) }
        }

        // The click passes the unfiltered list; showServicesDialog does its own active filtering,
        // and returns at once for a null or empty list.
        ViewUtils.setOnClick(requireView().findViewById(ViewIds.tvAdditional)) {
            showServicesDialog(services, book.currencyISO)
        }
    }

    /**
     * Lets a caller set or clear the flag that loadMap checks, so clearing it allows the map to be
     * initialised again.
     */
    fun setMapReady(mapReady: Boolean) {
        this.mapReady = mapReady
    }

    /**
     * Chooses which amount, if any, tvAmount shows, and whether the add-on price icon is visible.
     * The founder fund check comes first, then the ETA settings.
     */
    private fun bindFare(book: Book) {
        var fare = 0.0
        val etaFare = book.etaFare
        val addOnPrice = etaFare?.addOnPrice ?: 0.0
        val rushHourFee = etaFare?.rushHourFee ?: 0.0
        // The add-on icon shows when either the add-on price or the rush hour fee is above zero; a
        // missing etaFare counts both as 0.0, which hides it.
        if (addOnPrice > 0 || rushHourFee > 0) {
            ViewUtils.show(requireView().findViewById(ViewIds.imvAddOnPrice))
        } else {
            ViewUtils.hide(requireView().findViewById(ViewIds.imvAddOnPrice))
        }
        // The shown fare is the total without promo or the plain fare, depending on the view
        // model; a missing value becomes 0.0.
        if (viewModel!!.isShowTotalWithoutPromo()) {
            fare = book.totalWithoutPromo ?: 0.0
        } else {
            fare = book.fare ?: 0.0
        }

        var hasEta = viewModel!!.isShowEta(book.vehicleType)
        var hideEta = book.isHideEta
        // Founder fund bookings always show book.fare, whatever the ETA settings or the
        // total-without-promo choice.
        if (book.isFounderFund) {
            requireView().findViewById<TextView>(ViewIds.tvAmount).text = CurrencyFormatter.format(book.currencyISO, book.fare
                    ?: 0.0)
            ViewUtils.show(requireView().findViewById(ViewIds.tvAmount))
        } else if (hasEta && !hideEta) {
            requireView().findViewById<TextView>(ViewIds.tvAmount).also {
                it.text = CurrencyFormatter.format(book.currencyISO, fare)
            }
            ViewUtils.show(requireView().findViewById(ViewIds.tvAmount))
        } else {
            // When ETA is not shown for this vehicle type, or the booking hides it, both the
            // amount and the add-on icon are hidden, overriding the icon choice above.
            ViewUtils.hide(requireView().findViewById(ViewIds.tvAmount))
            ViewUtils.hide(requireView().findViewById(ViewIds.imvAddOnPrice))
        }
    }

    /**
     * Shows the active services with prices in the booking currency in a list dialog. It hides the
     * cancel button, so OK only dismisses; a list whose services are all inactive still opens the
     * dialog with no rows.
     */
    @SuppressLint("InflateParams")
    private fun showServicesDialog(services: List<BookService>?, currencyISO: String?) {
        if (services == null || services.isEmpty()) return
        val resultFilter = ArrayList<BookService>()
        for (service in services) {
            if (service.active) {
                resultFilter.add(service)
            }
        }
        val builder = ViewUtils.createAlertBuilder(requireActivity())
        val dialog = layoutInflater.inflate(R.layout.add_services_dialog, null, false)
        val rvServices = dialog.findViewById<RecyclerView>(R.id.rvAddService)
        val btnOK = dialog.findViewById<Button>(R.id.btnOk)
        val btnCancel = dialog.findViewById<Button>(R.id.btnCancel)
        ViewUtils.hide(btnCancel)
        builder.setView(dialog)
        rvServices?.apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = ServicesAdapter(resultFilter, currencyISO, true)
        }

        val alertDialog = builder.create()
        ViewUtils.setOnClick(btnOK) {
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    /**
     * Supplies the layout that holds both the info panel and the map panel for the base fragment.
     */
    override fun getLayoutId(): Int = R.layout.market_place_detail_frag


}
