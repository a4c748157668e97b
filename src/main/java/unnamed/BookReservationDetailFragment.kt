/*
 * Shows one booking to the driver before the trip starts and drives the actions on it: start,
 * cancel, call, chat, navigate and view the route. Each onResume asks the presenter to refresh the
 * booking, reads the cached Book through getCurrentBook and binds it with bindBookDetails. That
 * method hands shuttle bookings to bindShuttleBook and then always runs bindBookDetailsSection,
 * which fills the expanded detail sheet. Starting a trip goes confirmStartTrip → optional
 * face-mask screen → sendLocationToBook → presenter.startTrip, and the jobStartResponse observer
 * then either opens the trip screen or shows an error. The booking id, the map markers and the
 * passenger phone are fields shared across these paths, and bus handlers update them from outside
 * events.
 */
package unnamed

import android.text.TextUtils
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ncorti.slidetoact.SlideToActView
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.bookings.location.BookLocationActivity
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.facemask.FaceMaskActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.messages.MessagesActivity
import com.mivitra.coastcabdriver.R
import com.mivitra.mapprovider.map.QUpMap
import com.squareup.otto.Subscribe
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import com.ralvalix.driver.ui.voip.CallActivity
import org.linphone.core.Call

/**
 * Screen for a single booking, keyed by bookId. Data comes from the TripDetailViewModel held in
 * presenter, and every lookup goes through getCurrentBook.
 */
class BookReservationDetailFragment @Inject constructor() : BaseFragment<TripDetailViewModel>() {
    /**
     * Read once in onViewCreated. When true, the fare labels show totalWithoutPromo instead of
     * fare.
     */
    private var showTotalWithoutPromo: Boolean = false
    /**
     * Markers are kept between drawRoute calls. The pickup marker is moved in place and the
     * destination markers are removed and re-added, so repeated draws do not stack duplicates.
     */
    private var pickupMarker: MapMarker<Any>? = null
    private var destinationMarker: MapMarker<Any>? = null
    private var extraDestinationMarker: MapMarker<Any>? = null
    /**
     * When set before a bind, bindBookDetails draws the route on every rebind, including each
     * onResume.
     */
    var shouldDrawRoute: Boolean = false
    /**
     * Number used by callPassenger. Set in bindBookDetails when VoIP is off and replaced by
     * updatePassengerPhone when the presenter publishes phones.
     */
    private var passengerPhone: String? = null

    /**
     * Injected at construction, restored from saved state in onViewCreated and replaced by
     * onBookIdChangedHandler. Every booking lookup and presenter call uses its current value.
     */
    @Inject
    @JvmField
    var bookId: String = ""

    /**
     * Layout holding the map, the top summary, the bottom sheet and the shuttle views that the
     * bind methods look up by id.
     */
    override fun getLayoutResId(): Int
        = R.layout.book_reservation_detail_frag

    /**
     * Wires the click handlers and the presenter observers once per view. Binding the booking data
     * waits for onResume, so it also runs again when the screen returns to the foreground.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cached here so that every later bind uses the same fare rule for as long as this view
        // exists.
        showTotalWithoutPromo = presenter!!.showTotalWithoutPromo()
        // A restored bookId overrides the injected one. The !! assumes onSaveInstanceState wrote
        // the key, and a bundle without it throws.
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString(BOOK_ID)!!
        }
        // The title shows the id with a leading "#", e.g. "#1234".
        setTitle("#$bookId")

        // Tapping the additional-info area expands the bottom sheet that holds the slide button
        // and the details.
        val bottomSheetBehavior = BottomSheetBehavior.from(
            view.findViewById<View>(R.id.cst_slide)
        )
        handleClick(view.findViewById(R.id.ctlAdditionInfo)) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
        // The plain button and the slide control (79) both lead to confirmStartTrip.
        // bindBookDetails shows only one of them, depending on isUserSlider.
        handleClick(view.findViewById(R.id.btn_arrived2)) { confirmStartTrip() }
        view.findViewById<SlideToActView>(R.id.btn_arrived).onSlideCompleteListener =
            object : SlideToActView.OnSlideCompleteListener {
                override fun onSlideComplete(view: SlideToActView) {
                    confirmStartTrip()
                    // Resets the slider after each completed slide so the driver can slide again
                    // if the start is declined or fails.
                    requireView().findViewById<SlideToActView>(R.id.btn_arrived).resetSlider()
                }
            }
        // Routes to callPassenger, which picks between a VoIP call, a phone call and support.
        handleClick(view.findViewById(R.id.btn_call_operator)) { callPassenger() }
        // Opens the booking's chat with request code 1001.
        handleClick(view.findViewById(R.id.btn_chat_operator)) {
            startActivityForResult(
                MessagesActivity.createIntent(requireContext(), bookId),
                1001
            )
        }
        // The cancel button only opens a confirmation. The cancel request itself is sent from
        // confirmCancelBooking's dialog.
        handleClick(view.findViewById(R.id.btn_cancel)) { confirmCancelBooking() }
        // drawRoute hides this same button once it runs.
        handleClick(view.findViewById(R.id.btn_location)) { drawRoute() }
        handleClick(view.findViewById(R.id.imv_navigation)) { showNavigationDialog() }
        setBackAction { moveToCurrentLocation() }
        // Outcome of presenter.startTrip. Code 1 starts the trip; 2, 3, 5 and 6 show specific
        // errors, and 6 includes minStartReservation as the earliest allowed start. Any other code
        // goes to showCancelJobError, which also finishes the activity.
        presenter!!.jobStartResponse.observe(viewLifecycleOwner) { response ->
            when (response.returnCode) {
                1 -> startTrip()
                2 -> showHasOtherJobError()
                3 -> showBookOffError()
                5 -> showStartTripError(null)
                6 -> showStartTripError(response.minStartReservation)
                else -> showCancelJobError()
            }
        }
        // Each flightInfo emission opens a FlightInfoDialog for the current booking. If the
        // booking is no longer cached, the emission is dropped.
        presenter!!.flightInfo.observe(viewLifecycleOwner) { flightInfo: FlightInfo ->

            val book = presenter?.findBook(
                bookId
            ) ?: return@observe
            FlightInfoDialog(requireActivity(), flightInfo, presenter!!.isPromoHidden, book).show()
        }
        // A null list is ignored. A non-null list resets passengerPhone through
        // updatePassengerPhone.
        presenter!!.passengerPhones.observe(
            viewLifecycleOwner
        ) { items: ArrayList<String>? ->
            if (items != null) {
                updatePassengerPhone(
                    items
                )
            }
        }
        // getCurrentBook redirects to the main screen when the booking is missing, so the tooltip
        // is skipped on that path.
        val booking = getCurrentBook()
        if (booking != null) {
            // The "show more" tooltip appears only for non-shuttle transport bookings and only
            // while the presenter has tooltips enabled.
            if (booking.isTransport && !booking.isShuttle && presenter!!.isTooltipEnabled) {
                val tooltip =
                    Tooltip.Builder(
                        requireContext()
                    )
                tooltip.setAnchor(view.findViewById(R.id.imvUp))
                tooltip.setText(getString(R.string.show_more))
                tooltip.setLayout(R.layout.tooltip)
                tooltip.setGravity(Gravity.TOP)
                tooltip.setColor(Color.parseColor("#5891D8"))
                tooltip.setCancelable(true)
                tooltip.setAlpha(0f)
                tooltip.setAutoDismiss(true)
                val tp = tooltip.create()
                tp.show()
            }
        }
        // Both document buttons (detail and shuttle layouts) open the same documents screen and
        // are shown or hidden together.
        if (presenter!!.isDocumentRequired) {
            visible(view.findViewById(R.id.btn_document))
            visible(view.findViewById(R.id.btn_st_document))
            handleClick(view.findViewById(R.id.btn_document)) {
                startActivity(
                    Intent(
                        context,
                        DocumentsActivity::class.java
                    )
                )
            }
            handleClick(view.findViewById(R.id.btn_st_document)) {
                startActivity(
                    Intent(
                        context,
                        DocumentsActivity::class.java
                    )
                )
            }
        } else {
            gone(view.findViewById(R.id.btn_document))
            gone(view.findViewById(R.id.btn_st_document))
        }
    }

    /**
     * Saves bookId under BOOK_ID so that onViewCreated can restore it after the fragment is
     * recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(BOOK_ID, bookId)
        super.onSaveInstanceState(outState)
    }

    /**
     * Resumes the map, asks the presenter to refresh the booking and binds whatever is cached now.
     * A missing booking leaves the views unbound, and getCurrentBook has already redirected.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<QUpMap>(R.id.map).resumeMap()
        loadBook(bookId)
        val booking = getCurrentBook() ?: return
        bindBookDetails(booking)
    }

    /**
     * Suspends the map before super.onPause, mirroring resumeMap in onResume.
     */
    override fun onPause() {
        requireView().findViewById<QUpMap>(R.id.map).suspendMap()
        super.onPause()
    }

    /**
     * Only a successful face-mask result is handled. It re-enters confirmStartTrip, which checks
     * isFaceMaskRequired again before going on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_FACE_MASK && resultCode == Activity.RESULT_OK) {
            confirmStartTrip()
        }
    }

    /**
     * Backs the map off by half a zoom level after fitting bounds, e.g. 15 → 14.5, so markers at
     * the edge are not clipped. Exceptions from the map are swallowed, and a null zoomLevel skips
     * the step.
     */
    private fun zoomOutMap() {
        val zoom = requireView().findViewById<QUpMap>(R.id.map).zoomLevel
        if (zoom != null) {
            try {
                requireView().findViewById<QUpMap>(R.id.map).zoomToLevel(zoom - 0.5f)
            } catch (e: Throwable) {
                // ignored
            }
        }
    }

    /**
     * The notes text is always assigned, but the label, the divider and the text are visible only
     * when the route point has non-empty notes. A null routePoint counts as empty.
     */
    fun updateNotesView(routePoint: RoutePoint?) {
        if (routePoint?.notes.isNullOrEmpty()) {
            gone(requireView().findViewById(R.id.v2))
            gone(requireView().findViewById(R.id.shuttle_tv_notes))
            gone(requireView().findViewById(R.id.tv_notes_label))
        } else {
            visible(requireView().findViewById(R.id.v2))
            visible(requireView().findViewById(R.id.shuttle_tv_notes))
            visible(requireView().findViewById(R.id.tv_notes_label))
        }
        requireView().findViewById<TextView>(R.id.shuttle_tv_notes).text = routePoint?.notes
    }

    /**
     * Adds one phone row per passenger without clearing the container. bindShuttleBook clears
     * ll_travellers before calling this, so a rebind does not duplicate the rows.
     */
    fun updateTravellersView(routePoint: RoutePoint?) {
        val passengers = routePoint?.passengers
        if (passengers.isNullOrEmpty()) {
            gone(requireView().findViewById(R.id.ll_travellers))
            gone(requireView().findViewById(R.id.tv_travellers))
            gone(requireView().findViewById(R.id.imv_travellers))
        } else {
            visible(requireView().findViewById(R.id.ll_travellers))
            visible(requireView().findViewById(R.id.tv_travellers))
            visible(requireView().findViewById(R.id.imv_travellers))
            for (passenger in passengers) {
                requireView().findViewById<LinearLayout>(R.id.ll_travellers).addPhoneView(passenger)
            }
        }
    }

    /**
     * Only asks for confirmation; cancelBook is sent with the booking's pricingType only when the
     * driver confirms.
     */
    private fun confirmCancelBooking() {
        val book = getCurrentBook() ?: return
        // Scheduled bookings (pickUpTime set) always get the standard text. Otherwise, if
        // pricingType is not 1 and the presenter's cancelWOD is on, the "wod" variant is used;
        // every other case falls back to the standard text.
        val content = when {
            book.pickUpTime != null -> getString(R.string.confirm_cancel_booking)
            book.pricingType != 1 && presenter!!.cancelWOD -> getString(
                R.string.confirm_cancel_booking_wod
            )
            else -> getString(R.string.confirm_cancel_booking)
        }
        activity?.showConfirm(content) {
            presenter!!.cancelBook(bookId, book.pricingType)
        }
    }

    /**
     * Switches the screen to the shuttle layout: it hides the normal detail panels, fills the
     * shuttle header, the first stop, the travellers and the notes, and hides the slide panel. It
     * is called from bindBookDetails, after the common fields are bound.
     */
    @SuppressLint("SetTextI18n")
    fun bindShuttleBook(book: Book) {
        // hide top
        gone(requireView().findViewById(R.id.cst_top))
        // show bottom
        gone(requireView().findViewById(R.id.cst_book_detail))
        visible(requireView().findViewById(R.id.fl_street_hailing))
        // book id
        requireView().findViewById<TextView>(R.id.tv_st_book_id).text =
            "#" + book.bookId
        requireView().findViewById<TextView>(R.id.tv_st_bt_book_id).text =
            "#" + book.bookId
        // car type
        requireView().findViewById<TextView>(R.id.tv_st_car_type).text =
            book.vehicleType
        // notes
        val notes = requireView().findViewById<TextView>(R.id.shuttle_tv_notes)
        notes.text = book.note
        // route
        handleClick(requireView().findViewById(R.id.btn_st_location)) { drawRoute() }
        // sos
        gone(requireView().findViewById(R.id.btn_st_sos))
        // navigation
        handleClick(requireView().findViewById(R.id.imv_st_navigation)) { showNavigationDialog() }
        // travellers
        requireView().findViewById<LinearLayout>(R.id.ll_travellers).removeAllViews()
        // The travellers list starts expanded, with its arrow at 180°. toggleTravellersList flips
        // both the list and the arrow.
        handleClick(requireView().findViewById(R.id.tv_travellers)) { toggleTravellersList() }
        rotate(
            requireView().findViewById(R.id.imv_travellers),
            180f
        )
        visible(requireView().findViewById(R.id.ll_travellers))
        // The sheet behavior is passed to the first stop row so that its "more" control can drive
        // the bottom sheet.
        val sheetBehavior = BottomSheetBehavior.from(requireView().findViewById<View>(R.id.ll_slide))
        requireView().findViewById<NestedScrollView>(R.id.ll_slide).isNestedScrollingEnabled = true // explicit allow scrolling on the view
        // Only the first shuttle stop is rendered inline. The full list opens in
        // BookLocationActivity through tv_shuttle_more.
        val sl = book.listShuttleLocationItems(
            requireContext(),
            presenter!!.isPromoHidden,
            true
        )
        val first = sl.firstOrNull()
        requireView().findViewById<LinearLayout>(R.id.ll_sl_location)
            .removeAllViews()
        // An empty stop list leaves ll_sl_location empty, because it was cleared just above.
        if (first != null) {
            requireView().findViewById<LinearLayout>(R.id.ll_sl_location).addShuttleLocationItem(
                first,
                showSchedule = true,
                showFullAddress = true,
                showMore = true,
                behavior = sheetBehavior
            )
        }
        // Travellers, notes and the destination label all come from the first pickup point. When
        // puPoints is null or empty they receive null, which hides the travellers and notes views.
        val puPoints = book.puPoints
        val routePoint = puPoints?.firstOrNull()
        updateTravellersView(routePoint)
        updateNotesView(routePoint)
        requireView().findViewById<TextView>(R.id.tv_st_destination).text =
            routePoint?.address?.shortAddress(
                presenter!!.timeFormat
            )
        // Start-trip labels replace the "on my way" text that bindBookDetails set earlier on both
        // start controls.
        ViewUtils.setBackgroundTint(requireView().findViewById(R.id.tv_position), R.color.green_3)
        requireView().findViewById<AppCompatButton>(R.id.btn_arrived2).text =
            getString(R.string.start_trip)
        requireView().findViewById<SlideToActView>(R.id.btn_arrived).text = getString(R.string.start_trip)
        handleClick(requireView().findViewById(R.id.tv_shuttle_more)) {
            startActivity(
                BookLocationActivity.newIntent(
                    requireContext(),
                    book
                )
            )
        }
        // The shuttle back button runs this fragment's back handling, which may open the main
        // screen, and then finishes the activity.
        visible(requireView().findViewById(R.id.sl_imv_back))
        handleClick(requireView().findViewById(R.id.sl_imv_back)) {
            onBackPressed()
            activity?.finish()
        }
        // Hides the slide panel (cst_slide) for shuttle bookings.
        setSlideVisibility(View.GONE)
    }

    /**
     * A non-null time means the server sent the earliest start. It is formatted and placed in both
     * the configured service message and the fallback text. The fallback is shown only when no
     * service error is configured for the key.
     */
    private fun showStartTripError(time: Long?) {
        if (time != null) {
            val start = DateUtils.formatTime(time.toInt(), requireContext())
            val content = getString(R.string.error_not_allow_start_trip_early, start)
            if (!showServiceError("error_not_allow_start_trip_early", null, start)) {
                activity?.showMessage(content)
            }
        } else {
            if (!showServiceError("error_not_allow_start_trip")) {
                activity?.let {
                    val content = getString(R.string.error_not_allow_start_trip)
                    it.showMessage(content)
                }
            }
        }
    }

    /**
     * Shows the configured or default cancel-job error and then always finishes the activity,
     * whichever message was shown.
     */
    private fun showCancelJobError() {
        if (!showServiceError("error_cancel_job")) {
            activity?.let { ViewUtils.showError(it, R.string.error_cancel_job, false) }
        }
        activity?.finish()
    }

    /**
     * Shown when start is refused with code 2. The screen stays open.
     */
    private fun showHasOtherJobError() {
        if (!showServiceError("error_has_other_job")) {
            activity?.let { ViewUtils.showError(it, R.string.error_has_other_job, false) }
        }
    }

    /**
     * Shown when start is refused with code 3. The screen stays open.
     */
    private fun showBookOffError() {
        if (!showServiceError("error_driver_is_book_off")) {
            activity?.let { ViewUtils.showError(it, R.string.error_driver_is_book_off, false) }
        }
    }

    /**
     * Binds the top summary of the booking: addresses, payment tag, promo, notes, balance reminder
     * and fare. It then optionally draws the route, delegates shuttle bookings to bindShuttleBook
     * and finishes with bindBookDetailsSection. It runs on every onResume, so each branch sets
     * visibility in both directions wherever a view can change between binds.
     */
    fun bindBookDetails(book: Book) {

        // With VoIP on, the presenter's stored phone is cleared and passengerPhone is left to the
        // passengerPhones observer. Otherwise the presenter's phone is copied now.
        if (presenter!!.isVoipEnabled) {
            presenter!!.clearPassengerPhone()
        } else {
            passengerPhone = presenter!!.passengerPhone
        }
        gone(requireView().findViewById(R.id.tv_sos))
        gone(requireView().findViewById(R.id.imv_sos))
        val cst_book = requireView().findViewById<ConstraintLayout>(R.id.cst_book)
        if (cst_book != null) {
            gone(cst_book)
        }
        val btn_call = requireView().findViewById<TextView>(R.id.btn_call)
        if (btn_call != null) {
            gone(btn_call)
        }
        gone(requireView().findViewById(R.id.viewNotes))
        gone(requireView().findViewById(R.id.viewLine))
        val btn_message = requireView().findViewById<TextView>(R.id.btn_message)
        if (btn_message != null) {
            gone(btn_message)
        }
        visible(requireView().findViewById(R.id.tvPickUp))
        val tvDestination = requireView().findViewById<TextView>(R.id.tvDestination)
        if (tvDestination != null) {
            visible(tvDestination)
        }

        val imv_navigation = requireView().findViewById<ImageButton>(R.id.imv_navigation)
        if (imv_navigation != null) {
            visible(imv_navigation)
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_arrived2).text =
            getString(R.string.on_my_way)
        requireView().findViewById<SlideToActView>(R.id.btn_arrived).text = getString(R.string.on_my_way)
        // Exactly one start control is visible: the slider when isUserSlider is true, the plain
        // button otherwise.
        if (presenter!!.isUserSlider) {
            visible(requireView().findViewById(R.id.btn_arrived))
            gone(requireView().findViewById(R.id.btn_arrived2))
        } else {
            gone(requireView().findViewById(R.id.btn_arrived))
            visible(requireView().findViewById(R.id.btn_arrived2))
        }

        // Only active services are listed, joined with ", "; e.g. active "Child seat" and "Wifi"
        // give "Child seat, Wifi". With none active, both service labels are hidden.
        val services = book.services

        val addServiceList = ArrayList<String>()
        if (services != null && services.isNotEmpty()) {
            val serviceList = ArrayList<BookService>()
            for (service in services) {
                if (service.active)
                    serviceList.add(service)
            }
            for (service in serviceList) {

                addServiceList.add(
                    service.name!!
                )
            }
        }
        if (addServiceList.isNotEmpty()) {
            val tvAdditionalNew =
                requireView().findViewById<TextView>(R.id.tvAdditionalNew)
            if (tvAdditionalNew != null) {
                visible(tvAdditionalNew)
            }
            val tvAdditional = requireView().findViewById<TextView>(R.id.tvAdditional)
            if (tvAdditional != null) {
                visible(tvAdditional)
            }
            requireView().findViewById<TextView>(R.id.tvAdditionalNew)?.text =
                TextUtils.join(", ", addServiceList)
            requireView().findViewById<TextView>(R.id.tvAdditional)
                ?.text = TextUtils.join(", ", addServiceList)
        } else {
            val tvAdditionalNew =
                requireView().findViewById<TextView>(R.id.tvAdditionalNew)
            if (tvAdditionalNew != null) {
                gone(tvAdditionalNew)
            }
            val tvAdditional = requireView().findViewById<TextView>(R.id.tvAdditional)
            if (tvAdditional != null) {
                gone(tvAdditional)
            }
        }
        // Both service labels open the same dialog. The !! on currencyISO throws on tap if the
        // booking has no currency.
        handleClick(requireView().findViewById(R.id.tvAdditionalNew)) {
            showAdditionalServices(
                services,
                book.currencyISO!!
            )
        }
        handleClick(requireView().findViewById(R.id.tvAdditional)) {
            showAdditionalServices(
                services,
                book.currencyISO!!
            )
        }

        // The bottom pax/luggage line appears only when both counts are present. The top-summary
        // variants of these fields are always hidden just below.
        if (book.paxNumber != null && book.luggageNumber != null
        ) {
            visible(requireView().findViewById(R.id.tv_pax_luggage_bottom))
            requireView().findViewById<TextView>(R.id.tv_pax_luggage_bottom).text =
                getString(
                    R.string.pax_luggage_number,
                    book.paxNumber?.toString(), book.luggageNumber?.toString()
                )
        }
        gone(requireView().findViewById(R.id.tv_psg_name))
        gone(requireView().findViewById(R.id.tv_pax_luggage))
        gone(requireView().findViewById(R.id.tv_pax_number))

        // Bookings without a tripId get the plain pickup and destination icons. The destination
        // icon is replaced again below when extra destinations exist.
        if (book.tripId.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvPickUp)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_pick, 0, 0, 0
                )
            requireView().findViewById<TextView>(R.id.tvDestination)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_des, 0, 0, 0
                )
            requireView().findViewById<TextView>(R.id.tvExDestination)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_des_1, 0, 0, 0
                )
        }

        // pickup is required here. A booking without one throws. Structured address details use
        // the short form, and raw text is used otherwise.
        val pickup = book.pickup!!
        val timeFormat = presenter!!.timeFormat
        if (pickup.addressDetails != null) {
            requireView().findViewById<TextView>(
                R.id.tvPickUp
            ).text = pickup.shortAddress(timeFormat)
        } else {
            requireView().findViewById<TextView>(R.id.tvPickUp).text =
                pickup.address
        }

        val desinoBook = book.destination
        val exdestinoBook = book.extraDestination
        // Whether destinations are hidden depends on the vehicle type. Immediate bookings (no
        // pickUpTime) ask isVehicleHidden, and scheduled ones ask isVehicleShown.
        val isHideDest = if (book.pickUpTime.isNullOrEmpty()) {
            presenter!!.isVehicleHidden(book.vehicleType)
        } else {
            presenter!!.isVehicleShown(book.vehicleType)
        }

        // llExDestination is hidden in the hidden case and shown below only when extra
        // destinations exist.
        if (isHideDest) {
            gone(requireView().findViewById(R.id.llExDestination))
            gone(requireView().findViewById(R.id.llDestination))
        } else {
            visible(requireView().findViewById(R.id.llDestination))
        }

        // Only the first extra destination is shown. When one exists, the main destination
        // switches to the ic_des_2 icon.
        if (desinoBook != null) {

            if (desinoBook.addressDetails != null) {
                requireView().findViewById<TextView>(
                    R.id.tvDestination
                ).text = desinoBook.shortAddress(timeFormat)
            } else {
                requireView().findViewById<TextView>(
                    R.id.tvDestination
                ).text = desinoBook.address
            }

            visible(requireView().findViewById(R.id.tvDestination))
            if (exdestinoBook != null && exdestinoBook.isNotEmpty()) {
                visible(requireView().findViewById(R.id.llExDestination))
                requireView().findViewById<TextView>(R.id.tvDestination)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.ic_des_2, 0, 0, 0
                    )
                if (exdestinoBook[0].addressDetails != null) {
                    requireView().findViewById<TextView>(
                        R.id.tvExDestination
                    ).text = exdestinoBook[0].shortAddress(
                        timeFormat
                    )
                } else {
                    requireView().findViewById<TextView>(R.id.tvExDestination).text =
                        exdestinoBook[0].address
                }
            }
        } else {
            gone(requireView().findViewById(R.id.tvDestination))
        }

        //Payment
        val resCode = book.paymentText
        // paymentText is a string resource id, and 0 means no label. The tag background follows
        // isOfflinePayment, offline or online.
        if (!presenter!!.isHidePayment
            && resCode != 0
        ) {
            requireView().findViewById<TextView>(
                R.id.tvPaymentMethodOnTop
            )
                .background = if (book.isOfflinePayment()) activity?.let {
                ViewUtils.getDrawable(it, R.drawable.bg_tag_offline)
            } else activity?.let {
                ViewUtils.getDrawable(it, R.drawable.bg_tag_online)
            }
            requireView().findViewById<TextView>(
                R.id.tvPaymentMethodOnTop
            )
                .setText(resCode)
        } else {
            gone(requireView().findViewById(R.id.tvPaymentMethodOnTop))
        }

        //Promotion

        val isFounderFund = book.isFounderFund
        val promotionValue = book.promoValue
        // An empty promo hides the tag. A founder-fund booking replaces the promo text with the
        // founder-fund label and shows its info icon.
        if (promotionValue.isNullOrEmpty()) {
            gone(requireView().findViewById(R.id.tv_promo_on_top))
        } else {
            visible(requireView().findViewById(R.id.tv_promo_on_top))

            if (isFounderFund) {
                visible(requireView().findViewById(R.id.imvDetailFounderFund))
                requireView().findViewById<TextView>(
                    R.id.tv_promo_on_top
                ).text = getString(R.string.founder_fund)
                // The founder icon opens a fixed VIEW intent only when the presenter has a
                // non-empty founderUrl. The URL value itself is not passed to the intent.
                handleClick(requireView().findViewById(R.id.imvDetailFounderFund)) {
                    val trackUrl = presenter!!.founderUrl
                    if (!trackUrl.isNullOrEmpty()) {
                        val viewIntent =
                            Intent("android.intent.action.VIEW",
                                Uri.parse("com.mivitra.coastcabdriver.founder:"))
                        startActivity(viewIntent)
                    }
                }
            }
        }

        //Notes
        requireView().findViewById<TextView>(R.id.tvNoteNew).text =
            book.note
        // The notes view shows the note text and, through its icon, a dialog with the full note.
        // It is hidden for a null or empty note.
        if (book.note.isNullOrEmpty()) {
            gone(requireView().findViewById(R.id.tvNoteNew))
        } else {
            visible(requireView().findViewById(R.id.tvNoteNew))
            requireView().findViewById<TextView>(R.id.tvNoteNew).setIconClick(R.drawable.ic_note) {
                activity?.let {
                    ViewUtils.showNote(
                        it, R.string.note,
                        book.note!!
                    )
                }
            }
        }

        //cash paid
        updateBalanceView(book)
        //FareCharges
        val isVehicleShow = presenter!!.isVehicleBalanceShown(book.vehicleType)
        // showFareCharge is nullable. If it is null, the equality check below is false, so the
        // booking is not treated as on-demand.
        val showFareCharge = if (showTotalWithoutPromo) book.totalWithoutPromo else book.fare
        // On-demand means a zero fare, no destination and typeRate 0; e.g. fare 0.0, destination
        // null, typeRate 0 hides the fare unless the booking is founder-fund.
        val isOnDemand = showFareCharge == 0.0 && book.destination == null && book.typeRate == 0
        // Founder-fund bookings always show book.fare, skipping the promo and vehicle rules. The
        // formatter receives 0.0 when fare is null.
        if (isFounderFund) {
            requireView().findViewById<TextView>(R.id.tv_eta_fare_on_top)
                .text = CurrencyFormatter.format(book.currencyISO, book.fare ?: 0.0)
            visible(requireView().findViewById(R.id.tv_eta_fare_on_top))
        } else {
            if (isVehicleShow && !isOnDemand) {
                requireView().findViewById<TextView>(R.id.tv_eta_fare_on_top)
                    .text = CurrencyFormatter.format(book.currencyISO, showFareCharge ?: 0.0)
                visible(requireView().findViewById(R.id.tv_eta_fare_on_top))
            } else {
                gone(requireView().findViewById(R.id.tv_eta_fare_on_top))
            }
        }

        // Runs after the address fields are bound, so the map reflects the same booking.
        if (shouldDrawRoute) {
            drawRoute()
        }

        // Gross-earning bookings hide the top fare after all the rules above have run.
        if (book.isShowGrossEarning()) {
            gone(requireView().findViewById(R.id.tv_eta_fare_on_top))
        }
        // chauffeur
        if (book.isChauffeur) {
            // Chauffeur bookings use a generated list of location rows instead of the fixed panel.
            // The list is cleared first so that each rebind starts empty.
            gone(requireView().findViewById(R.id.cst_location_top))
            requireView().findViewById<LinearLayout>(R.id.ll_location_top)
                .removeAllViews()
            val items = book.listLocationItems(
                true
            )
            items.addLocationItems(
                requireView().findViewById(R.id.ll_location_top),
                addressLength = timeFormat
            ) {
                startActivity(
                    BookLocationActivity.newIntent(
                        requireContext(),
                        book
                    )
                )
            }
        }
        // Shuttle binding runs after the common fields and overrides part of what was set above.
        if (book.isShuttle) {
            bindShuttleBook(book)
        }
        // Always bound last, so the detail sheet reflects the same booking as the summary.
        bindBookDetailsSection(book)
    }

    /**
     * Binds the expanded detail sheet: chat and call buttons, passenger name and badges, flight
     * and service type, pickup time, counts, addresses, fare, payment, promo, avatar and id. Order
     * matters in two places: the fare, payment and promo visibilities must be final before the
     * viewPaymentInfo check, and the chauffeur list is rebuilt last.
     */
    fun bindBookDetailsSection(book: Book) {
        gone(requireView().findViewById(R.id.viewOrder))
        gone(requireView().findViewById(R.id.tvOrderItem))
        gone(requireView().findViewById(R.id.tvViewOrder))
        // Chat is offered only for airline bookings, and the call button is never shown for them.
        if (book.isAirline) {
            visible(requireView().findViewById(R.id.btn_chat_operator))
        } else {
            gone(requireView().findViewById(R.id.btn_chat_operator))
        }
        val isVoipMode = presenter!!.isVoipMode
        // The call button appears when VoIP is enabled, when VoIP mode is on or when the booking
        // allows VoIP with the presenter's availability.
        if ((presenter!!.isVoipEnabled || isVoipMode || book.isShowVoip(presenter!!.isVoipAvailable))
            && !book.isAirline
        ) {
            val tvCallOperator =
                requireView().findViewById<TextView>(R.id.btn_call_operator)
            if (tvCallOperator != null) {
                visible(tvCallOperator)
            }
        } else {
            val tvCallOperator =
                requireView().findViewById<TextView>(R.id.btn_call_operator)
            if (tvCallOperator != null) {
                gone(tvCallOperator)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_vehicle_type).text =
            book.vehicleType
        // An empty or null psgName shows the "no name" text.
        val customerName = if (book.psgName.isNullOrEmpty()) getString(
            R.string.no_name
        ) else book.psgName
        requireView().findViewById<TextView>(R.id.tvPaxName).text =
            customerName
        // Rank 1 gets a VIP icon at the end of the name with 8 px of padding. Other ranks keep
        // whatever drawables the view had.
        if (book.rank == 1) {
            requireView().findViewById<TextView>(R.id.tvPaxName).compoundDrawablePadding =
                8
            requireView().findViewById<AppCompatTextView>(
                R.id.tvPaxName
            ).setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                context?.let { ViewUtils.getDrawable(it, R.drawable.ic_my_trips_vip) },
                null
            )
        }
        // pricingType 1 shows the affiliate badge. The same value selects the cancel text in
        // confirmCancelBooking.
        if (book.pricingType == 1) {
            visible(requireView().findViewById(R.id.imgAffiliateRide))
        } else {
            gone(requireView().findViewById(R.id.imgAffiliateRide))
        }
        if (book.isDispatchRideSharing) {
            visible(requireView().findViewById(R.id.imgSharingRate))
        } else {
            gone(requireView().findViewById(R.id.imgSharingRate))
        }

        // The flight label joins the service type and the flight. For type 1 with flight "XY12" it
        // reads "<meet & greet> - XY12". Types other than 0 and 1 show only the flight, or hide
        // the label when there is none.
        val flightInfo: String? = if (book.hasFlightInfo()) book.airlineAndFlight else null
        val type = book.type
        var typeRes = 0
        when (type) {
            1 -> typeRes = R.string.meet_greet
            0 -> typeRes = R.string.on_curb
        }

        when (typeRes) {
            0 -> if (flightInfo.isNullOrEmpty()
            ) gone(requireView().findViewById(R.id.tv_flight_info)) else requireView().findViewById<TextView>(
                R.id.tv_flight_info
            ).text = flightInfo

            else -> if (flightInfo.isNullOrEmpty()
            ) requireView().findViewById<TextView>(R.id.tv_flight_info)
                .text = getString(
                typeRes
            ) else requireView().findViewById<TextView>(R.id.tv_flight_info).text =
                String.format(
                    "%s - %s",
                    getString(typeRes),
                    flightInfo
                )
        }

        // A non-empty ident adds a trailing detail icon to the flight label, and the flight icon
        // always leads. Clicks go to FlightInfoClick with this fragment.
        val buttonRight = book.ident
        val resource = if (!buttonRight.isNullOrEmpty()) {
            context?.let { ViewUtils.getDrawable(it, R.drawable.ic_detail) }
        } else {
            null
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_flight_info)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(
                context?.let {
                    ViewUtils.getDrawable(it, R.drawable.ic_flight_info)
                }, null, resource, null
            )
        handleClick(
            requireView().findViewById(R.id.tv_flight_info), FlightInfoClick(book, this)
        )

        val type_rate =
            requireView().findViewById<TextView>(R.id.tv_type_rate)
        val rateType = book.typeRate
        var res: String? = ""
        // typeRate 2 shows the package name and 3 shows round trip. Otherwise typeMode 1 or 2
        // picks from or to the airport, and any other value hides the label and leaves its text
        // empty.
        when (rateType) {
            2 -> res = book.packageRateName
            3 -> res = getString(R.string.round_trip)
            else -> when (book.typeMode) {
                1 -> res = getString(R.string.from_airport)
                2 -> res = getString(R.string.to_airport)
                else -> gone(type_rate)
            }
        }
        type_rate.text = res

        // With no pickUpTime the time reads "now". Otherwise the pickup is compared with today and
        // tomorrow by day, month and year in the device calendar, while the displayed text comes
        // from DateUtils.formatPickup with the pickup's timezone.
        val calendar = Calendar.getInstance()
        if (book.pickUpTime.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvTime).text =
                getString(R.string.now)
        } else {

            val bookDate = Calendar.getInstance()
            bookDate.timeInMillis = DateUtils.parse(
                book.pickUpTime!!
            ).time
            val pickup = DateUtils.formatPickup(
                book.pickUpTime!!,
                book.pickup!!.timezone, presenter!!.isPromoHidden
            )
            // The fields are captured before the calendar is advanced, so the "today" check uses
            // the original date.
            val currentDate = calendar[Calendar.DAY_OF_MONTH]
            val currentMonth = calendar[Calendar.MONTH]
            val currentYear = calendar[Calendar.YEAR]
            // Calendar is lenient by default, so day + 1 rolls over; e.g. Dec 31 becomes Jan 1 of
            // the next year. The tomorrow check then reads the month and year from the advanced
            // calendar.
            calendar[Calendar.DAY_OF_MONTH] = currentDate + 1
            val tomorrowDate = calendar[Calendar.DAY_OF_MONTH]
            if (currentDate == bookDate[Calendar.DAY_OF_MONTH]
                && currentMonth == bookDate[Calendar.MONTH]
                && currentYear == bookDate[Calendar.YEAR]
            ) {
                //pickup today
                requireView().findViewById<TextView>(R.id.tvTime).text =
                    getString(R.string.pick_up_today, pickup)
            } else if (tomorrowDate == bookDate[Calendar.DAY_OF_MONTH]
                && calendar[Calendar.MONTH] == bookDate[Calendar.MONTH]
                && calendar[Calendar.YEAR] == bookDate[Calendar.YEAR]
            ) {
                //pickup tomorrow
                requireView().findViewById<TextView>(R.id.tvTime).text =
                    getString(R.string.pick_up_tomorrow, pickup)
            } else {
                requireView().findViewById<TextView>(R.id.tvTime).text =
                    pickup
            }
        }
        // Same rule as tvNoteNew in bindBookDetails, applied to the detail sheet's note view.
        requireView().findViewById<TextView>(R.id.tvNote).text =
            book.note
        if (book.note.isNullOrEmpty()) {
            gone(requireView().findViewById(R.id.tvNote))
        } else {
            visible(requireView().findViewById(R.id.tvNote))
            requireView().findViewById<TextView>(R.id.tvNote).setIconClick(
                R.drawable.ic_note
            ) {
                activity?.let {
                    ViewUtils.showNote(
                        it, R.string.note,
                        book.note!!
                    )
                }
            }
        }
        // The counts row is hidden only when both counts are missing. Each count is hidden on its
        // own when null.
        if (book.paxNumber == null && book.luggageNumber == null) {
            gone(requireView().findViewById(R.id.viewPersonLuggage))
        }
        if (book.paxNumber == null) {
            gone(requireView().findViewById(R.id.tvPerson))
        } else {
            requireView().findViewById<TextView>(R.id.tvPerson).text =
                book.paxNumber.toString()
        }
        if (book.luggageNumber == null) {
            gone(requireView().findViewById(R.id.tvLuggage))
        } else {
            requireView().findViewById<TextView>(R.id.tvLuggage).text =
                book.luggageNumber.toString()
        }
        // Same pickup rule as in bindBookDetails, here with a sub-address line that is hidden when
        // no address details exist.
        val pickup = book.pickup!!
        val timeFormat = presenter!!.timeFormat
        if (pickup.addressDetails != null) {
            requireView().findViewById<TextView>(
                R.id.tvPickup
            ).text = pickup.shortAddress(timeFormat)
            requireView().findViewById<TextView>(
                R.id.tvPickupSub
            ).text = pickup.subAddress(timeFormat)
        } else {
            gone(requireView().findViewById(R.id.tvPickupSub))
            requireView().findViewById<TextView>(R.id.tvPickup).text =
                pickup.address
        }

        val desinoBook = book.destination
        // A destination needs a non-empty address to be shown. Its marker badge reads "2" to match
        // the numbered map markers from drawRoute.
        if (desinoBook != null && !desinoBook.address.isNullOrEmpty()) {
            visible(requireView().findViewById(R.id.tvDestination))
            visible(requireView().findViewById(R.id.imvDes))
            requireView().findViewById<TextView>(R.id.imvDes).background =
                activity?.let {
                    ViewUtils.getDrawable(it, R.drawable.circle_destination)
                }
            // The "2" stays only when an extra destination exists. Otherwise the badge becomes the
            // plain destination icon with no text.
            requireView().findViewById<TextView>(R.id.imvDes).text = "2"
            if (desinoBook.addressDetails != null) {
                requireView().findViewById<TextView>(
                    R.id.tvDestinationInfo
                ).text = desinoBook.shortAddress(timeFormat)
                val subaddress = desinoBook.subAddress(timeFormat)
                if (!subaddress.isNullOrEmpty()) {
                    visible(requireView().findViewById(R.id.tvDestinationSub))
                    requireView().findViewById<TextView>(R.id.tvDestinationSub).text = subaddress
                }
            } else {
                gone(requireView().findViewById(R.id.tvDestinationSub))
                requireView().findViewById<TextView>(R.id.tvDestinationInfo).text =
                    desinoBook.address
            }
            val exdestinoBook = book.extraDestination
            // Only the first extra destination is displayed, matching the single extra marker
            // drawn on the map.
            if (exdestinoBook != null && exdestinoBook.isNotEmpty()) {
                visible(requireView().findViewById(R.id.tvExDestinationInfo))
                visible(requireView().findViewById(R.id.imvExDes))
                val eDest = exdestinoBook[0]
                if (eDest.addressDetails != null) {
                    requireView().findViewById<TextView>(
                        R.id.tvExDestinationInfo
                    ).text = eDest.shortAddress(timeFormat)
                    requireView().findViewById<TextView>(
                        R.id.tvExDestinationSub
                    ).text = eDest.subAddress(timeFormat)
                } else {
                    gone(requireView().findViewById(R.id.tvExDestinationSub))
                    requireView().findViewById<TextView>(
                        R.id.tvExDestinationInfo
                    ).text = eDest.address
                }
            } else {
                requireView().findViewById<TextView>(R.id.imvDes).background = activity?.let {
                    ViewUtils.getDrawable(it, R.drawable.ic_des)
                }
                requireView().findViewById<TextView>(R.id.imvDes).text = ""
            }
        }

        //FareCharges
        val showFareCharge =
            if (showTotalWithoutPromo) book.totalWithoutPromo else book.fare
        val isFounderFund = book.isFounderFund
        // The sheet uses isVehicleFareShown and book.isHideEta, while the top summary uses
        // isVehicleBalanceShown and its own on-demand test, so the two fare labels can differ.
        val isVehicleShow = presenter!!.isVehicleFareShown(book.vehicleType)
        val isOnDemand = book.isHideEta
        if (!isFounderFund) {
            if (isVehicleShow && !isOnDemand) {
                requireView().findViewById<TextView>(R.id.tvFare).text =
                    CurrencyFormatter.format(book.currencyISO, showFareCharge ?: 0.0)
                visible(requireView().findViewById(R.id.tvFare))
            } else {
                gone(requireView().findViewById(R.id.tvFare))
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvFare).text =
                CurrencyFormatter.format(
                    book.currencyISO, book.fare ?: 0.0
                )
            visible(requireView().findViewById(R.id.tvFare))
        }

        // Gross-earning bookings hide the sheet fare regardless of the branches above.
        if (book.isShowGrossEarning()
        ) {
            gone(requireView().findViewById(R.id.tvFare))
        }
        // Same payment tag rule as the top summary: resource id 0 or isHidePayment hides it.
        val resCode = book.paymentText
        if (!presenter!!.isHidePayment
            && resCode != 0
        ) {
            requireView().findViewById<TextView>(R.id.tvPaymentMethod)
                .setText(resCode)
            requireView().findViewById<TextView>(R.id.tvPaymentMethod).background =
                if (book.isOfflinePayment()) activity?.let {
                    ViewUtils.getDrawable(it, R.drawable.bg_tag_offline)
                } else activity?.let {
                    ViewUtils.getDrawable(it, R.drawable.bg_tag_online)
                }
        } else {
            gone(requireView().findViewById(R.id.tvPaymentMethod))
        }

        // Founder-fund bookings always show the founder label in tvPromo. Other bookings show
        // tvPromo only when promoValue is non-empty.
        if (isFounderFund) {
            visible(requireView().findViewById(R.id.tvPromo))
            requireView().findViewById<TextView>(R.id.tvPromo).text = getString(
                R.string.founder_fund
            )
            handleClick(requireView().findViewById(R.id.imvDetailFounderFund2)) {
                val trackUrl = presenter!!.founderUrl
                if (!trackUrl.isNullOrEmpty()) {
                    val viewIntent =
                        Intent("android.intent.action.VIEW",
                            Uri.parse("com.mivitra.coastcabdriver.founder:"))
                    startActivity(viewIntent)
                }
            }
        } else {
            val promotionValue = book.promoValue
            if (promotionValue.isNullOrEmpty()) {
                gone(requireView().findViewById(R.id.tvPromo))
            } else {
                visible(requireView().findViewById(R.id.tvPromo))
            }
        }
        // Reads the visibilities set above and hides the payment container when fare, payment and
        // promo are all gone.
        if (requireView().findViewById<TextView>(R.id.tvFare).visibility == View.GONE
            && requireView().findViewById<TextView>(R.id.tvPaymentMethod).visibility == View.GONE
            && requireView().findViewById<TextView>(R.id.tvPromo).visibility == View.GONE
        ) {
            gone(requireView().findViewById(R.id.viewPaymentInfo))
        }

        //Set Customer Avatar
        val customerAvatar = book.psgAvatar
        // The avatar URL is avatarBaseUrl with psgAvatar appended. Loading is asynchronous.
        if (!customerAvatar.isNullOrEmpty()) {
            Glide.with(activity).load(
                presenter!!.avatarBaseUrl + book.psgAvatar
            ).asBitmap()
                .into(object : SimpleTarget<Bitmap>() {
                    // The bitmap can arrive after the view is destroyed, so the view is checked
                    // before requireView is called, which would throw otherwise.
                    override fun onResourceReady(
                        bitmap: Bitmap?,
                        glideAnimation: GlideAnimation<in Bitmap>?
                    ) {
                        bitmap?.let {
                            if (view?.findViewById<View>(R.id.imvAvatar) == null) {
                                return
                            }
                            requireView().findViewById<CircleImageView>(R.id.imvAvatar)
                                .setImageBitmap(bitmap)
                        }
                    }
                })
        }
        // Locale.US keeps the "#" id formatting independent of the device locale.
        requireView().findViewById<TextView>(R.id.tvBookId).text =
            String.format(Locale.US, "#%s", bookId)

        // Rebuilds the chauffeur location list in the sheet. Clearing first prevents duplicate
        // rows across the rebinds from onResume.
        if (book.isChauffeur) {
            requireView().findViewById<LinearLayout>(R.id.ll_location).removeAllViews()
            gone(requireView().findViewById(R.id.cst_location))
            val items = book.listLocationItems(
                true
            )
            items.addLocationItems(
                requireView().findViewById(R.id.ll_location),
                addressLength = timeFormat
            ) {
                startActivity(
                    BookLocationActivity.newIntent(
                        requireContext(),
                        book
                    )
                )
            }
        }
    }

    /**
     * Bus handler. Switches this screen to a new booking id and refreshes only the balance
     * reminder. The other views keep the old booking's data until the next bind.
     */
    @Subscribe
    fun onBookIdChangedHandler(model: BookIdEvent) {
        // A null id is ignored and the current bookId is kept.
        val newBookId = model.bookId ?: return
        bookId = newBookId
        // If the new id is not cached, getCurrentBook redirects and the balance view is left as
        // is.
        val book = getCurrentBook() ?: return
        updateBalanceView(book)
    }

    /**
     * Gates the start of the trip. A required face-mask check comes first, then a confirmation
     * whose wording depends on how far away the pickup is, then the location is sent. With the
     * slider the confirmation is skipped once pickup time has passed, because the slide itself
     * confirms.
     */
    private fun confirmStartTrip() {
        val booking = getCurrentBook() ?: return
        // Leaves without starting. onActivityResult calls this method again on RESULT_OK.
        if (presenter!!.isFaceMaskRequired) {
            startActivityForResult(
                Intent(context, FaceMaskActivity::class.java),
                REQUEST_FACE_MASK
            )
            return
        }
        // pickUpTime is parsed with DateUtils.parse, and an empty or null time counts as now.
        val time = booking.pickUpTime
        val startTime = if (time.isNullOrEmpty()) Date().time else DateUtils.parse(time).time
        val now = Date().time
        // Milliseconds until pickup. For example, a pickup 90 000 ms ahead passes 90 seconds to
        // getMin. Without pickUpTime the booking counts as starting now.
        val distance = startTime - now
        // Only a pickup still in the future gets the countdown confirmation, with the gap
        // converted to seconds for getMin.
        val content = if (distance > 0) {
            getString(
                R.string.confirm_till_start_trip,
                DateUtils.getMin((distance / 1000), 0, requireContext())
            )
        } else {
            // An empty string marks the case where no dialog is needed and the location is sent
            // right away.
            if (presenter!!.isUserSlider) {
                ""
            } else {
                getString(R.string.confirm_start_trip)
            }
        }
        if (content.isEmpty()) {
            sendLocationToBook(booking)
            return
        }
        // showConfirm runs the lambda only on confirmation, so declining leaves the booking
        // untouched.
        activity?.showConfirm(content) {
            sendLocationToBook(booking)
        }
    }

    /**
     * May start the main screen before the default back handling runs.
     */
    override fun onBackPressed(): Boolean {
        redirectToMainIfNoBook()
        return super.onBackPressed()
    }

    /**
     * Every booking lookup goes through here. A missing booking also triggers the redirect, so
     * callers can simply return on null.
     */
    fun getCurrentBook(): Book? {
        val book = presenter?.findBook(bookId)
        if (book == null) {
            redirectToMainIfNoBook()
        }
        return book
    }

    /**
     * Opens the main screen only when the activity was not started for a result. callingActivity
     * is null in that case, and a caller waiting for a result keeps control.
     */
    fun redirectToMainIfNoBook() {
        if (activity?.callingActivity == null) {
            activity?.let { it.startActivity(MainActivity.createIntent(it)) }
        }
    }

    /**
     * Builds a marker at loc with the given icon. The map's getMarkerData result is attached to it
     * before it is returned.
     */
    private fun addMapMarker(
        icon: Bitmap?,
        loc: LatLng
    ): MapMarker<Any> {
        val builder = MapMarker.Builder<Any>()
        builder.setIcon(icon)
        builder.setLatitude(loc.latitude)
        builder.setLongitude(loc.longitude)
        val marker: MapMarker<Any> = builder.build()
        // The QUpMap lookup assumes the view exists. Callers on async paths check isAdded first.
        marker.markerData = requireView().findViewById<QUpMap>(R.id.map).getMarkerData(marker)
        return marker
    }

    /**
     * Offers navigation to the pickup point in each installed navigation app. Each helper returns
     * a pair of an availability flag and a ready intent, and unavailable apps have their button
     * hidden.
     */
    @SuppressLint("InflateParams")
    private fun showNavigationDialog() {
        val book = getCurrentBook() ?: return
        val pickup = book.pickup
        val longLatString = pickup!!.latLngString
        val view = layoutInflater.inflate(R.layout.navigation_dialog, null)
        val d = ViewUtils.createBottomSheetDialog(
            requireContext()
        )
        val googleBtn = view.findViewById<Button>(R.id.btnGoogle)
        val wazeBtn = view.findViewById<Button>(R.id.btnWaze)
        val hereMapBtn = view.findViewById<Button>(R.id.btnHereMap)
        val tencentBtn = view.findViewById<Button>(R.id.btnTencent)
        val cancelBtn = view.findViewById<Button>(R.id.btnCancel)
        val petalBtn = view.findViewById<Button>(R.id.btnPetalMap)
        // The presenter's map token is passed only to the two helpers that take one.
        val token = presenter!!.mapToken
        // Every intent is built before the dialog opens, and the flags decide which buttons stay
        // visible.
        val googleNav = googleMapsIntent(requireContext(), longLatString, token)
        val wazeNav = wazeIntent(requireContext(), longLatString)
        val hereNav = hereMapIntent(requireContext(), longLatString)
        val tencentNav = tencentMapIntent(requireContext(), longLatString, token)
        val petalNav = petalMapIntent(requireContext(), longLatString)
        // Buttons with a false flag are hidden, so their click handlers cannot fire.
        if (!googleNav.first) {
            gone(googleBtn)
        }
        if (!wazeNav.first) {
            gone(wazeBtn)
        }
        if (!hereNav.first) {
            gone(hereMapBtn)
        }
        if (!tencentNav.first) {
            gone(tencentBtn)
        }
        if (!petalNav.first) {
            gone(petalBtn)
        }

        handleClick(googleBtn) {
            startActivity(googleNav.second)
            d.cancel()
        }

        handleClick(wazeBtn) {
            startActivity(wazeNav.second)
            d.cancel()
        }

        handleClick(hereMapBtn) {
            startActivity(hereNav.second)
            d.cancel()
        }

        handleClick(tencentBtn) {
            startActivity(tencentNav.second)
            d.cancel()
        }

        handleClick(petalBtn) {
            // This handler alone checks isAdded before starting the activity.
            if (!isAdded) {
                return@handleClick
            }
            startActivity(petalNav.second)
            d.cancel()
        }

        handleClick(cancelBtn) {
            d.cancel()
        }

        // The content view is set after the handlers, and the dialog is shown once everything is
        // wired.
        d.setContentView(view)
        d.show()
    }

    /**
     * Draws the booking on the map by type: chauffeur bookings use their location list, shuttle
     * bookings go to showShuttleRoute, and the rest get pickup, optional extra destination and
     * destination markers. Without a booking or pickup nothing happens.
     */
    private fun drawRoute() {
        val book = getCurrentBook() ?: return
        val pickup = book.pickup ?: return
        // Hides the button that triggered this once a booking and pickup are known, before any
        // drawing.
        gone(requireView().findViewById(R.id.btn_location))
        val boundsBuilder = LatLngBounds.Builder()
        // Chauffeur markers come from listLocationItems. The map fits all of them and then backs
        // off half a zoom level.
        if (book.isChauffeur) {
            val locations = book.listLocationItems()
            locations.createMarkers(
                boundsBuilder,
                requireView().findViewById(R.id.map)
            )
            requireView().findViewById<QUpMap>(R.id.map)
                .moveToBounds(boundsBuilder.build())
            zoomOutMap()
            return
        }
        // Shuttle routes need the driver's location, which arrives asynchronously in
        // showShuttleRoute.
        if (book.isShuttle) {
            showShuttleRoute(book)
            return
        }
        // The map centres on pickup first. With no destination the method stops here and the view
        // stays on pickup.
        val pickupLocation = pickup.latLng
        requireView().findViewById<QUpMap>(R.id.map)
            .moveTo(pickupLocation, false)
        boundsBuilder.include(pickupLocation)

        // The pickup marker is created once and moved on later draws.
        if (pickupMarker != null) {
            pickupMarker?.setPosition(
                pickupLocation.latitude,
                pickupLocation.longitude
            )
        } else {
            pickupMarker = addMapMarker(
                loadMarkerBitmap(R.drawable.ic_marker_primary),
                pickupLocation
            )
        }
        // Without a destination only the pickup is shown.
        val destination = book.destination ?: return
        val destinationLocation = destination.latLng
        boundsBuilder.include(destinationLocation)
        // The old destination marker is removed before a new one is added, so redraws do not pile
        // up markers.
        destinationMarker?.remove()
        val multiDes = book.extraDestination
        // With an extra destination, the extra gets numbered marker 1 and the destination numbered
        // marker 2, matching the "2" badge in the detail sheet. Otherwise a plain red marker is
        // used.
        if (multiDes != null && multiDes.isNotEmpty()) {
            val extraDestinationLatLng = multiDes[0].latLng
            boundsBuilder.include(extraDestinationLatLng)
            extraDestinationMarker?.remove()
            extraDestinationMarker = addMapMarker(
                loadMarkerBitmap(
                    R.drawable.ic_marker_red_number,
                    1
                ), extraDestinationLatLng
            )
            destinationMarker = addMapMarker(
                loadMarkerBitmap(
                    R.drawable.ic_marker_red_number,
                    2
                ), destinationLocation
            )
        } else {
            destinationMarker = addMapMarker(
                loadMarkerBitmap(R.drawable.ic_marker_red),
                destinationLocation
            )
        }
        // distanceBetween writes the distance in metres into results[0].
        val results = FloatArray(1)
        Location.distanceBetween(
            pickupLocation.latitude,
            pickupLocation.longitude,
            destinationLocation.latitude,
            destinationLocation.longitude,
            results
        )
        val distance = results[0]
        // Bounds are fitted only beyond 200 m; e.g. a 150 m trip stays centred on pickup, which
        // avoids zooming in very far on two nearby points.
        if (distance > 200) {
            requireView().findViewById<QUpMap>(R.id.map)
                .moveToBounds(boundsBuilder.build())
        }
    }

    /**
     * Draws shuttle stops around the driver's current location. The shared pickupMarker field
     * holds the driver marker here, and each stop gets a numbered marker starting at 1.
     */
    fun showShuttleRoute(book: Book) {
        requestLocation { location ->
            location?.let {
                // The location callback is asynchronous, so a detached fragment is checked before
                // views are used. A null location draws nothing.
                if (!isAdded) {
                    return@requestLocation
                }
                val latLng: LatLng =
                    LatLng(location.latitude, location.longitude)
                if (pickupMarker != null) {
                    pickupMarker?.setPosition(latLng.latitude, latLng.longitude)
                } else {
                    // The shared pickupMarker field holds the driver icon here, not the pickup.
                    pickupMarker = addMapMarker(loadMarkerBitmap(R.drawable.ic_driver), latLng)
                }
                val boundsBuilder = LatLngBounds.Builder()
                boundsBuilder.include(latLng)
                // withIndex plus one numbers the stops 1, 2, 3… on their markers. Every stop is
                // included in the bounds that the map then fits.
                book.listShuttleLocationItems(
                    requireContext(),
                    presenter!!.isPromoHidden
                ).withIndex().forEach {
                    requireView().findViewById<QUpMap>(R.id.map).createMarker(
                        boundsBuilder, it.value, it.index + 1,
                        R.drawable.ic_marker_green_sl,
                        R.drawable.ic_marker_red_number_sl)
                }
                requireView().findViewById<QUpMap>(R.id.map)
                    .moveToBounds(boundsBuilder.build())
                zoomOutMap()
            }
        }
    }

    /**
     * Initialises the map at the driver's current location. A null location passes a null LatLng
     * to initMap.
     */
    private fun moveToCurrentLocation() {
        requestLocation { location: Location? ->
            var latLng: LatLng? = null
            location?.let {
                latLng = LatLng(
                    location.latitude, location.longitude
                )
            }
            // Checked after the asynchronous location result arrives, because requireView throws
            // once the fragment is detached.
            if (!isAdded) {
                return@requestLocation
            }
            // The child fragment manager hosts the map, and MapCallback receives this fragment.
            requireView().findViewById<QUpMap>(R.id.map)
                .initMap(
                    childFragmentManager,
                    presenter!!.isDisplayMode,
                    latLng,
                    MapCallback(this),
                    true
                )
        }
    }

    /**
     * Draws the marker icon with an optional number label, e.g. number 2 becomes the text "2". The
     * !! throws if ViewUtils returns no bitmap.
     */
    fun loadMarkerBitmap(
        icon: Int,
        number: Int? = null
    ): Bitmap {
        return ViewUtils.loadMarkerBitmap(
            requireContext(),
            icon,
            number?.toString()
        )
            .let { bitmap -> bitmap!! }
    }

    /**
     * Starts from the booking's own psgPhone and switches to the presenter's passengerPhone only
     * when the published list has a non-empty first entry; e.g. [""] keeps psgPhone.
     */
    private fun updatePassengerPhone(items: ArrayList<String>) {
        val book = getCurrentBook() ?: return
        passengerPhone = book.psgPhone
        val phones = items
        // An empty list keeps psgPhone, the same as an empty first entry.
        if (phones.isNotEmpty() && phones[0].isNotEmpty()) {
            passengerPhone = presenter!!.passengerPhone
        }
    }

    /**
     * Shows the "collect money" reminder with the formatted remaining amount. All three conditions
     * are required; e.g. remainingAmount 0.0 hides it.
     */
    fun updateBalanceView(book: Book) {
        // Only payment types 13 and 20 count as collecting payment from the passenger.
        val isReceivePayment = book.paymentType == 13 ||
                book.paymentType == 20
        val isBalanceEnabled = presenter!!.isBalanceEnabled
        val tvNoteBalance = requireView().findViewById<TextView>(R.id.tvNoteBalance)
        if (isBalanceEnabled
            && isReceivePayment
            && book.remainingAmount > 0.0
        ) {
            //show info collect outstanding balance
            val cashPaid = CurrencyFormatter.format(
                book.currencyISO,
                book.remainingAmount
            )
            tvNoteBalance.text = getString(R.string.remind_collect_money, cashPaid)
            visible(tvNoteBalance)
        } else {
            gone(tvNoteBalance)
        }
    }

    /**
     * With VoIP enabled, the passenger is called over VoIP when the booking allows it and by phone
     * otherwise. With VoIP disabled, the button goes to callSupport.
     */
    private fun callPassenger() {
        if (presenter!!.isVoipEnabled) {
            val book = getCurrentBook() ?: return
            // When VoIP is unavailable for this booking, the call falls back to a phone call to
            // passengerPhone.
            if (!book.isShowVoip(presenter!!.isVoipAvailable)
            ) {
                // fallback to pstn call
                callPhone(passengerPhone)
                return
            }
            // voip call
            startVoipCall(
                book.voipAccount, passengerPhone, book.psgName,
                presenter!!.isVoipMode, bookId
            )
        } else {
            // With VoIP off this path calls support or the presenter's passenger number, not the
            // passengerPhone field.
            callSupport()
        }
    }

    /**
     * Uses the presenter's support VoIP line when available and otherwise dials the presenter's
     * passengerPhone directly.
     */
    private fun callSupport() {
        val passengerPhone = presenter!!.passengerPhone
        if (presenter!!.isSupportAvailable) {
            val supportId = presenter!!.supportPhone
            val supportName = getString(R.string.help_centre)
            startVoipCall(
                supportId, passengerPhone, supportName,
                presenter!!.supportTitle, isSupport = true
            )
            return
        }
        callPhone(passengerPhone)
    }

    /**
     * Bus handler for booking status pushes.
     */
    @Subscribe
    fun onNotificationEvent(event: BookStatusEvent) {
        // Type 2 shows a message and closes the screen when it is dismissed. Type 3 asks whether
        // to continue and passes callSupport as the dialog action. Type 4 closes at once. Other
        // types are ignored.
        when (event.type) {
            2 -> {
                activity?.showMessage(getString(R.string.book_canceled_by_customer)) {
                    activity?.finish()
                }
            }

            3 -> {
                activity?.showConfirmDialog(
                    R.string.book_canceled_overtime,
                    ConfirmDialogConfig(
                        positiveText = R.string.continue_ride,
                        negativeText = R.string.call
                    ),
                    { callSupport() }
                )
            }

            4 -> {
                activity?.finish()
            }
        }
    }

    /**
     * Bus handler for booking updates.
     */
    @Subscribe
    fun onBookUpdated(event: BookEvent) {
        val book = event.book
        // The loading indicator is cleared for every update, even one for another booking.
        hideLoading()
        // Updates for any other booking are ignored after the loader is hidden.
        if (bookId != book.bookId) {
            return
        }
        // Status -1 or -2 shows the server message and closes the screen when it is dismissed.
        if (book.updateStatus == -1 || book.updateStatus == -2) {
            activity?.showMessage(book.msg) {
                activity?.finish()
            }
        }
    }

    /**
     * Lists the active services with their prices in a dialog. A null or empty list shows nothing.
     */
    @SuppressLint("InflateParams")
    private fun showAdditionalServices(
        services: List<BookService>?,
        currencyISO: String
    ) {
        if (services.isNullOrEmpty()) {
            return
        }
        // Applies the same active filter as the summary label, so the dialog and the label list
        // the same services.
        val serviceList = ArrayList<BookService>()
        for (service in services) {
            if (service.active)
                serviceList.add(service)
        }
        val dialogBuilder = ViewUtils.createAlertDialogBuilder(
            requireActivity()
        )
        val dialogView = layoutInflater.inflate(
            R.layout.add_services_dialog,
            null,
            false
        )
        val recyclerView =
            dialogView.findViewById<RecyclerView>(R.id.rvAddService)
        val ok = dialogView.findViewById<Button>(R.id.btnOk)
        val cancel = dialogView.findViewById<Button>(R.id.btnCancel)
        // Only OK is offered, and it just closes the dialog.
        gone(cancel)
        dialogBuilder.setView(dialogView)
        recyclerView?.let {
            val manager = LinearLayoutManager(it.context)
            it.layoutManager = manager
            val servicesAdapter = AddServiceAdapter(serviceList, currencyISO, true)
            it.adapter = servicesAdapter
        }

        val dialog = dialogBuilder.create()
        handleClick(ok) { dialog.cancel() }
        dialog.show()
    }

    /**
     * Shows a server-configured message for key if the presenter has one and returns true, so
     * callers skip their default message. It returns false when nothing is configured.
     */
    fun showServiceError(key: String, header: String? = null, time: String? = null): Boolean {
        // The item's message supplies the template, and formatMessage fills its placeholders.
        val item = presenter!!.findItemByKey(key)
        if (item != null) {
            val itemMessage = item.message
            // The booking placeholder gets the "#" form, e.g. "#1234".
            val bookText = "#$bookId"
            val userFullName = presenter!!.userFullName
            val message =
                formatMessage(
                    itemMessage,
                    token = presenter!!.authToken,
                    bookId = bookText,
                    fullName = userFullName,
                    time = time,
                    header = header
                )
            ServiceErrorDialog(requireActivity(),
                item, message, { url: String ->
                    startActivity(ViewUtils.createLinkIntent(url, requireActivity()))
                }, {}).show()
            // Links in the dialog open through ViewUtils.createLinkIntent, and the second callback
            // does nothing.
            return true
        }
        return false
    }

    /**
     * Reads the current location and asks the presenter to start the trip. The outcome arrives
     * through the jobStartResponse observer. A null location or a detached fragment sends nothing,
     * and the !! on bookId throws if the booking has none.
     */
    private fun sendLocationToBook(book: Book) {
        requestLocation { location: Location? ->
            if (location != null && isAdded) {
                presenter!!.startTrip(book.bookId!!, location)
            }
        }
    }

    /**
     * Runs on return code 1. Nothing happens if the fragment is detached.
     */
    private fun startTrip() {
        val activity = activity ?: return
        // The event is posted and tracking starts before the trip screen opens. The activity then
        // finishes, so back does not return here.
        getBus().post(TripStartedEvent())
        TrackingService.start(activity, bookId)
        activity.startActivity(BooksActivity.createIntent(activity, bookId))
        activity.finish()
    }

    /**
     * Expanded lists have the arrow at 180° and collapsed ones at 0°, matching the initial state
     * set in bindShuttleBook.
     */
    private fun toggleTravellersList() {
        if (requireView().findViewById<LinearLayout>(R.id.ll_travellers).visibility == View.VISIBLE) {
            rotate(requireView().findViewById(R.id.imv_travellers), 0f)
            gone(requireView().findViewById(R.id.ll_travellers))
        } else {
            rotate(requireView().findViewById(R.id.imv_travellers), 180f)
            visible(requireView().findViewById(R.id.ll_travellers))
        }
    }


    // ---- members the screen calls ----

    /** The "my location" button moves the map back to the driver. */
    private fun setBackAction(action: () -> Unit) {
        handleClick(requireView().findViewById(R.id.btn_location), action)
    }

    /**
     * Only the bottom slide container (cst_slide) is affected.
     */
    private fun setSlideVisibility(visibility: Int) {
        requireView().findViewById<View>(R.id.cst_slide).visibility = visibility
    }

    /** Asks the server for the latest state of [bookId]; the booking is rebound when it changes. */
    private fun loadBook(bookId: String) {
        presenter?.refreshBook(bookId)
    }

    /** Fills the {token}, {bookId}, {fullName}, {time} and {header} fields of a configured message. */
    private fun formatMessage(
        message: String?,
        token: String? = null,
        bookId: String? = null,
        fullName: String? = null,
        time: String? = null,
        header: String? = null
    ): String {
        // A null template gives "".
        var text = message ?: return ""
        val values = mapOf("token" to token, "bookId" to bookId, "fullName" to fullName, "time" to time, "header" to header)
        for ((key, value) in values) {
            // Only non-null values are substituted, so a missing value leaves its placeholder;
            // e.g. "Trip {bookId} at {time}" with bookId "#42" and time null becomes "Trip #42 at
            // {time}".
            if (value != null) text = text.replace("{$key}", value)
        }
        return text
    }


    /**
     * The in-app call screen for an outgoing call to [account] ([name] is shown). [option] is the
     * VoIP sound mode for a passenger call or the support title for a support call; the call
     * screen shows neither.
     */
    private fun startVoipCall(
        account: String?,
        phone: String?,
        name: String?,
        option: Any?,
        bookId: String? = null,
        isSupport: Boolean = false
    ) {
        // Opens the call screen in the outgoing-init state with only the account and the display
        // name.
        startActivity(CallActivity.getIntent(requireContext(), Call.State.OutgoingInit, account, name))
    }

    /**
     * Keys shared between the save and restore steps and the activity-result check.
     */
    companion object {
        /**
         * Bundle key written in onSaveInstanceState and read in onViewCreated.
         */
        private const val BOOK_ID = "bookId"
        /**
         * Request code for the face-mask screen. Only this code with RESULT_OK resumes
         * confirmStartTrip.
         */
        private const val REQUEST_FACE_MASK = 105
    }
}
