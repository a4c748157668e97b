/*
 * Shows a booking's stops, the driver's position and a route on a map, with a bottom sheet listing
 * the stops; for shuttle bookings, tapping a stop swaps the list for a detail panel of travellers
 * and notes, and a back press swaps it back. onViewCreated reads the booking from the activity
 * intent, fills the list, observes route events and starts the map. The map's camera-start
 * callback sets followLocation, which decides whether later location results redraw the driver.
 * The route comes from the booking's stored overview polyline or, when that is empty, from a
 * displayRoute request whose result comes back through showRoute and is saved onto the booking.
 */
package unnamed

import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.ui.bookings.location.BookLocationActivity
import com.mivitra.coastcabdriver.R
import com.mivitra.mapprovider.map.QUpMap
import kotlinx.android.synthetic.main.book_location_frag.*

class BookLocationFragment : BaseFragment<BooksViewModel>() {

    // Stays false until the map reports a camera start; requestCurrentLocation redraws the driver
    // only while it is true, and nothing in this class sets it back to false.
    private var followLocation: Boolean = false
    private var driverMarker: MapMarker<Any>? = null
    // Set once in onViewCreated from the intent extra; while it is null, showDriverPosition draws
    // nothing.
    private var booking: Book? = null

    override fun getLayoutResId(): Int {
        return R.layout.book_location_frag
    }

    // Returns true to consume the back press only while the shuttle detail panel is open,
    // restoring the list; the title is restored only for shuttle bookings because
    // showShuttleDetails blanked it.
    override fun onBackPressed(): Boolean {
        if (ll_shuttle_view.visibility == View.VISIBLE) {
            if (booking?.isShuttle == true) activity?.setTitle(R.string.route_planner)
            imv_travellers.rotate(0f)
            ll_travellers.hide()
            ll_shuttle_view.hide()
            ll_location.show()
            return true
        }
        return false
    }

    private fun showDriverPosition(driverPosition: LatLng) {
        booking?.let { book ->
            map.clearMap()
            // The map was just cleared and the reference reset, so the branch below adds a new
            // marker on every call instead of moving an old one.
            driverMarker = null
            map.setGestureEnable(true)

            if (driverMarker != null) {
                driverMarker?.setPosition(driverPosition.latitude, driverPosition.longitude)
            } else {
                driverMarker = addDriverMarker(R.drawable.ic_driver, driverPosition)
            }

            // The bounds start from the driver position and the builder is handed to
            // createMarkers, so the final camera frame covers the driver as well as what that call
            // includes.
            val builder = LatLngBounds.Builder().apply {
                include(driverPosition)
            }
            val items = book.listLocationItems()
            items.createMarkers(builder, map)
            // A polyline saved by an earlier showRoute is drawn directly, so a route is requested
            // only while none is stored.
            if (book.overviewPolyline.isNotEmpty()) {
                val decode = PolylineDecoder.decode(book.overviewPolyline)
                val polylineOptions = PolylineOptions().addAll(decode)
                map.addPolyline(polylineOptions)
            } else {
                // Formatted as "lat,lng", e.g. latitude 12.5 and longitude 77.1 give "12.5,77.1".
                val originPosition = "${driverPosition.latitude},${driverPosition.longitude}"
                val waypoints: ArrayList<String> = arrayListOf()
                // first() throws on an empty list; together with drop(1) this adds every item's
                // location in order, skipping those without a location.
                items.first().location?.latLngString?.let { waypoints.add(it) }
                items.drop(1).forEach { item -> item.location?.latLngString?.let { waypoints.add(it) } }
                // The answer arrives through getRouteEvent, observed in onViewCreated, which calls
                // showRoute.
                viewModel!!.displayRoute(
                    requireContext(),
                    originPosition,
                    waypoints.toTypedArray(),
                    viewModel!!.currentBookId
                )
            }

            map.moveToBounds(builder.build())
            // After fitting the bounds the camera zooms out by one level; runCatching discards any
            // exception thrown by zoomToLevel.
            map.zoomLevel?.let { zoomLevel ->
                runCatching {
                    map.zoomToLevel(zoomLevel - 1)
                }
            }
        }
    }

    // Called only for chauffeur bookings, since onViewCreated calls setHasOptionsMenu(true) only
    // for them.
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_navigate, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Navigate collapses the sheet so the map is visible, shows the location button and asks
        // for a fresh position.
        if (item.itemId == R.id.actionNavigate) {
            val behavior = BottomSheetBehavior.from(nst_slide)
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            btn_location.show()
            requestCurrentLocation()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        // A missing extra, or one that is not a Book, finishes the activity before anything else
        // is set up.
        val booking = activity?.intent?.getSerializableExtra("book") as? Book
        if (booking == null) {
            activity?.finish()
            return
        }
        if (booking.isChauffeur) setHasOptionsMenu(true)
        this.booking = booking
        viewModel!!.let {
            // Tied to the view lifecycle, so route events stop reaching showRoute once the view is
            // destroyed.
            it.getRouteEvent().observe(viewLifecycleOwner, Observer { route -> showRoute(route) })

            if (booking.isChauffeur) {
                val items = booking.listLocationItems(true)
                items.addLocationItems(ll_location, true, 1, true, R.color.white)
            }
            if (booking.isShuttle) {
                activity?.setTitle(R.string.route_planner)
                // This list is used only to find the next stop; its last argument is true only
                // when pickup points exist and findNextPickup returns a non-null point.
                val itemsMain = booking.listShuttleLocationItems(
                    requireContext(),
                    false,
                    true,
                    it.isOnline,
                    booking.puPoints?.let { points -> PointUtils.findNextPickup(points) } != null
                )
                // The first item's index becomes selectedIndex in the list below, and -1 when that
                // list is empty.
                val next = itemsMain.firstOrNull()
                val items = booking.listShuttleLocationItems(
                    requireContext(),
                    false,
                    false,
                    it.isOnline
                )
                items.forEach { item ->
                    ll_location.addShuttleLocationItem(
                        item,
                        addressLength = it.countdownSeconds,
                        showRouteIcon = true,
                        showDetails = true,
                        showMore = true,
                        selectedIndex = next?.index ?: -1,
                        onClick = {
                            showShuttleDetails(item)
                        }
                    )
                }
                ll_location.setBackgroundResource(R.color.black)
                ll_location.dividerDrawable = context?.let { context -> ViewUtils.getDrawable(context, R.drawable.line_24) }
                ll_location.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            }

            // The sheet starts expanded and cannot be dragged, so only the Navigate action
            // collapses it.
            BottomSheetBehavior.from(nst_slide).apply {
                isDraggable = false
                state = BottomSheetBehavior.STATE_EXPANDED
            }
            btn_location.setOnClick {
                requestCurrentLocation()
            }
            initMap()
        }
    }

    // The three notes views share one visibility; the text is assigned even when it is null or
    // empty.
    private fun showShuttleNotes(point: RoutePoint?) {
        if (point?.notes.isNullOrEmpty()) {
            v2.hide()
            shuttle_tv_notes.hide()
            tv_notes_label.hide()
        } else {
            v2.show()
            shuttle_tv_notes.show()
            tv_notes_label.show()
        }
        shuttle_tv_notes.text = point?.notes
    }

    // Rows are appended, so the caller clears ll_travellers first; showShuttleDetails does this
    // before calling it.
    private fun showShuttleTravellers(point: RoutePoint?) {
        if (point?.passengers.isNullOrEmpty()) {
            ll_travellers.hide()
            tv_travellers.hide()
            imv_travellers.hide()
        } else {
            ll_travellers.show()
            tv_travellers.show()
            imv_travellers.show()
            point?.passengers?.forEach { passenger ->
                ll_travellers.addPhoneView(
                    passenger
                )
            }
        }
    }

    // Anchors of 0.5 centre the icon on the position instead of pinning its edge there.
    private fun addDriverMarker(resId: Int, position: LatLng): MapMarker<Any> {
        val markerDriver = MapMarker.MapMarkerBuilder<Any>().apply {
            icon = resId
            anchorX = 0.5f
            anchorY = 0.5f
            latitude = position.latitude
            longitude = position.longitude
        }.build()
        markerDriver.nmarker = map.getMarkerData(markerDriver)
        return markerDriver
    }

    // A null route is ignored. The polyline is stored on the booking, with null kept as "", so the
    // next showDriverPosition draws it instead of requesting it again.
    private fun showRoute(route: DirectionRoute?) {
        if (route == null) return
        booking?.overviewPolyline = route.overview_polyline ?: ""
        val decode = PolylineDecoder.decode(route.overview_polyline ?: "")
        val polylineOptions = PolylineOptions().addAll(decode)
        map.addPolyline(polylineOptions)

        route.bounds?.let { bounds ->
            val northeast = bounds.northeast
            val southwest = bounds.southwest
            // distanceBetween writes the diagonal in metres to results[0]; a 150 m diagonal skips
            // the animation, while 350 m animates to the bounds.
            val results = FloatArray(1)
            Location.distanceBetween(
                northeast.latitude,
                northeast.longitude,
                southwest.latitude,
                southwest.longitude,
                results
            )
            if (results[0] > 200) {
                map.animateToBounds(bounds, 200)
            }
        }
    }

    private fun requestCurrentLocation() {
        requestLocation { location ->
            if (location != null) {
                // The location callback can arrive after the fragment has been detached, and then
                // the map is left alone.
                if (isAdded) {
                    val currentLocation =
                        LatLng(location.latitude, location.longitude)
                    if (followLocation) showDriverPosition(currentLocation)
                }
            }
        }
    }

    private fun initMap() {
        // The map is initialised even without a fix; in that case driverPosition is null.
        requestLocation { location ->
            val driverPosition = location?.let { LatLng(location.latitude, location.longitude) }
            if (!isAdded) return@requestLocation
            map.initMap(
                childFragmentManager,
                viewModel!!.isOffline,
                driverPosition,
                object : QUpMap.MapEventListener() {
                    override fun onCameraStart() {
                        followLocation = true
                    }

                    override fun onCameraStop() {}
                },
                true
            )
        }
    }

    // The title is blanked and the list hidden while the detail panel is shown; both containers
    // are cleared so views from a previously opened stop do not pile up.
    private fun showShuttleDetails(item: StopLocation) {
        activity?.setTitle("")
        ll_shuttle_view.show()
        ll_location.hide()
        tv_shuttle_more.hide()
        v1.hide()
        ll_shuttle_view.setBackgroundResource(R.color.black)
        shuttle_tv_notes.text = booking?.note
        ll_travellers.removeAllViews()
        ll_sl_location.removeAllViews()

        tv_travellers.setOnClick {
            toggleTravellers()
        }
        // The rotation this sets on imv_travellers remains, but showShuttleTravellers below then
        // sets ll_travellers visibility from the passenger list.
        toggleTravellers()

        ll_sl_location.addShuttleLocationItem(
            item,
            showMore = true,
        )
        val point = item.point
        showShuttleTravellers(point)
        showShuttleNotes(point)
        tv_shuttle_more.setOnClick {
            startActivity(BookLocationActivity.newIntent(requireContext(), booking))
        }
    }

    // The arrow turns to 180 degrees while the travellers list is open and back to 0 when it
    // closes.
    private fun toggleTravellers() {
        if (ll_travellers.visibility == View.VISIBLE) {
            imv_travellers.rotate(0f)
            ll_travellers.hide()
        } else {
            imv_travellers.rotate(180f)
            ll_travellers.show()
        }
    }
}
