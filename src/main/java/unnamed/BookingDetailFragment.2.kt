package unnamed

import android.annotation.SuppressLint
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.ncorti.slidetoact.SlideToActView
import com.mivitra.coastcabdriver.R

/**
 * Booking detail screen: runs the location-driven action for the current booking's status and
 * offers a chooser of installed navigation apps.
 */
class BookingDetailFragment : BaseFragment<BooksViewModel>() {

    // ---------------- FIELDS ----------------
    private var hasLocation = false
    private var lastLocation: Location? = null
    private var distanceKm: Double = 0.0
    private var mapHelper: MapHelper? = null

    private var bookingMarker: MapMarker<Any>? = null
    private var actionQueue: ArrayList<MapMarker<Any>>? = null

    private lateinit var bookId: String
    private var recipient: DeliveryInfo.Recipient? = null
    private var adapter: AlertDialog? = null

    companion object {
        fun newInstance(
            bookId: String,
            tripId: String?,
            position: Int,
            recipient: DeliveryInfo.Recipient?
        ): BookingDetailFragment {
            // Values go through the arguments bundle so the fragment can be recreated with them;
            // tripId and recipient may be null.
            val fragment = BookingDetailFragment()
            val bundle = Bundle()
            bundle.putString("bookId", bookId)
            bundle.putString("tripId", tripId)
            bundle.putInt("position", position)
            bundle.putSerializable("recipient", recipient)
            fragment.arguments = bundle
            return fragment
        }
    }

    fun requestCurrentLocation() {
        fetchLastLocation { location ->
            if (location == null || !isAdded) return@fetchLastLocation

            view?.findViewById<View>(ViewIds.btn_location)!!.hide()
            view?.findViewById<View>(ViewIds.btn_st_location)!!.hide()

            val latLng = LatLng(location.latitude, location.longitude)
            // The pickup position is only moved when hasLocation is already set; otherwise the fix
            // just hides the location buttons.
            if (hasLocation) {
                setPickupLatLng(latLng)
            }
        }
    }

    fun handleLocationUpdate(location: Location, senderPick: Boolean) {
        // Chauffeur and shuttle bookings skip the status dispatch entirely. For other bookings, a
        // status with no branch below does nothing.
        val book = currentBook() ?: return
        // chauffeur and shuttle bookings
        if (book.isChauffeur) {
            onLocationUpdate(location)
            return
        } else if (book.isShuttle) {
            checkLocation(location)
            return
        }

        when (book.status) {
            3 -> {
                // A sender pick takes precedence over the intercity flow. Otherwise cash on pickup
                // submits as "buyer" and everything else as "sender".
                if (senderPick) {
                    submitRecipient(book, location, recipient, "sender")
                } else if (book.isIntercity) {
                    handleIntercity(book, location)
                } else {
                    val info = book.deliveryInfo
                    val deliveryType =
                        if (info?.cashOnPickUp == true) "buyer" else "sender"
                    submitRecipient(book, location, recipient, deliveryType)
                }
                return
            }

            14 -> {
                // The recipient is matched by order. With no recipient set, this matches the first
                // entry whose order is null.
                val r = book.deliveryInfo?.recipients?.firstOrNull {
                    it.order == recipient?.order
                }

                // Only a recipient whose status reads 3 is submitted directly; any other state, or
                // no match, goes to the delivery flow.
                if (r?.statusInt?.toInt() == 3) {
                    submitRecipient(book, location, r, "recipient")
                } else {
                    handleDelivery(book, location)
                }
                return
            }

            15 -> {
                checkPhotosBeforeDelivery(book, location, "merchant")
                return
            }

            4 -> {
                confirmDropOff(book, location)
                return
            }

            17 -> {
                // A busy driver cannot proceed with a transport booking; the message is shown and
                // no action runs.
                if (bookViewModel!!.isDriverBusy && book.isTransport) {
                    activity?.let {
                        showMessage(
                            it,
                            R.string.error_has_book_not_complete,
                            false
                        )
                    }
                    return
                }
                // A booking with no delivery info takes the intercity path instead of the cash or
                // photo checks.
                if (book.deliveryInfo == null) {
                    handleIntercity(book, location)
                    return
                }

                val info = book.deliveryInfo
                if (info?.cashOnPickUp == true) {
                    confirmCollectCash(book, location)
                } else {
                    checkPhotosBeforeDelivery(book, location, "sender")
                }

                return
            }

            18 -> {
                submitRecipient(book, location, recipient, "merchant")
                return
            }
        }
    }

    fun addBookMarkers(builder: LatLngBounds.Builder) {
        // Markers for the other bookings of the current trip
        val trip = bookViewModel!!.currentTrip ?: return

        // create new pickup/dropOff markers
        actionQueue = ArrayList()
        bookViewModel!!.getBookingsForTrip(trip).forEach { book ->
            if (book.bookId != bookId) {
                val position: LatLng? = if (book.status == 3) {
                    // pickup
                    book.pickup?.latLng
                } else {
                    // dropOff
                    book.destination?.latLng
                }

                // A booking without a position gets no marker and does not widen the map bounds.
                position?.let {
                    val indexNumber = when (book.status) {
                        // Labels are 1-based: an order of 0 shows as 1, and a missing order also
                        // shows as 1.
                        3 -> book.pickUpOrder?.plus(1) ?: 1
                        else -> book.dropOffOrder?.plus(1) ?: 1
                    }

                    actionQueue?.add(
                        addMarker(
                            loadIconBitmap(R.drawable.ic_marker_blue, indexNumber),
                            it
                        )
                    )
                    builder.include(it)
                }
            }
        }
    }

    fun openCurrentBookList() {
        openBookList(bookId)
    }

    @SuppressLint("InflateParams")
    fun showNavigationDialog() {
        // --- Destination (stays empty when no address is known) ---
        val book = currentBook() ?: return
        val bookStatus = book.status
        // Stays empty when no address is known, and the empty value is still handed to every
        // navigation intent.
        var destination = ""
        when (bookStatus) {
            3, 17 -> {
                val deliveryInfo = book.deliveryInfo
                if (book.isChauffeur || book.isShuttle) {
                    val puPoint = book.puPoints?.let { PointUtils.currentPickUpPoint(it) }
                    destination = puPoint?.address?.latLngString ?: ""
                } else if (deliveryInfo == null) {
                    destination = book.pickup!!.latLngString.orEmpty()
                } else if (deliveryInfo.isShopForYou) {
                    if (deliveryInfo.cashOnPickUp) {
                        destination =
                            deliveryInfo.pickup?.address?.latLngString ?: ""
                    } else {
                        destination =
                            deliveryInfo.merchants?.firstOrNull()?.address?.latLngString
                                ?: ""
                    }
                } else {
                    destination = deliveryInfo.pickup?.address?.latLngString ?: ""
                }
            }

            14 -> {
                val currentRecipient = book.deliveryInfo?.recipients?.firstOrNull {
                    it.order == recipient?.order
                }
                destination = currentRecipient?.address?.latLngString ?: ""
            }

            15 -> {
                val merchantPoint = book.deliveryInfo?.merchants?.firstOrNull()
                destination = merchantPoint?.address?.latLngString ?: ""
            }

            4 -> {
                if (book.isChauffeur || book.isShuttle) {
                    val puPoint = book.puPoints?.let { PointUtils.currentPickUpPoint(it) }
                    // For status 4, a remaining pickup point is routed to before any drop-off
                    // point.
                    destination = if (puPoint != null) {
                        puPoint.address?.latLngString ?: ""
                    } else {
                        book.doPoints?.let { PointUtils.currentDropOffPoint(it) }
                            ?.address?.latLngString ?: ""
                    }
                } else {
                    // An unfinished first stop wins over the final destination; a null isDropped
                    // counts as not dropped.
                    val hasStopPoint =
                        !book.extraDestination.isNullOrEmpty() && book.extraDestination!![0].isDropped != true
                    destination =
                        if (hasStopPoint) book.extraDestination!![0].latLngString.orEmpty() else book.destination?.latLngString
                            ?: ""
                }
            }

            else -> Unit
        }

        // --- Build dialog ---
        val view = layoutInflater.inflate(R.layout.navigation_dialog, null)
        val alertBuilder = DialogUtils.createAlertBuilder(requireActivity())

        val btnGoogle = view.findViewById<Button>(R.id.btnGoogle)
        val btnWaze = view.findViewById<Button>(R.id.btnWaze)
        val btnHereMap = view.findViewById<Button>(R.id.btnHereMap)
        val btnTencent = view.findViewById<Button>(R.id.btnTencent)
        val btnPetalMap = view.findViewById<Button>(R.id.btnPetalMap)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        val idBooking2 = bookViewModel!!.currentBookId

        // --- Check which navigation apps are installed ---
        val (isInstalledGoogle, intentGoogle) = googleMapsIntent(
            requireContext(),
            destination,
            idBooking2
        )
        val (isInstalledWaze, intentWaze) = wazeIntent(requireContext(), destination)
        val (isInstalledHere, intentHere) = hereMapIntent(requireContext(), destination)
        val (isInstalledTencent, intentTencent) = tencentMapIntent(
            requireContext(),
            destination,
            idBooking2
        )
        val (isInstalledPetal, intentPetal) = petalMapIntent(requireContext(), destination)

        // --- Hide buttons of apps that are not installed ---
        if (!isInstalledGoogle) btnGoogle.hide()
        if (!isInstalledWaze) btnWaze.hide()
        if (!isInstalledHere) btnHereMap.hide()
        if (!isInstalledTencent) btnTencent.hide()
        if (!isInstalledPetal) btnPetalMap.hide()

        // --- Click handlers ---
        btnGoogle.onClick {
            // The app is only launched while attached, and the dialog closes after launching.
            if (isAdded) {
                startActivity(intentGoogle); adapter?.cancel()
            }
        }
        btnWaze.onClick {
            if (isAdded) {
                startActivity(intentWaze); adapter?.cancel()
            }
        }
        btnHereMap.onClick {
            if (isAdded) {
                startActivity(intentHere); adapter?.cancel()
            }
        }
        btnTencent.onClick {
            if (isAdded) {
                startActivity(intentTencent); adapter?.cancel()
            }
        }
        btnPetalMap.onClick {
            if (isAdded) {
                startActivity(intentPetal); adapter?.cancel()
            }
        }
        btnCancel.onClick { adapter?.cancel() }

        // --- Show dialog ---
        alertBuilder.setView(view)
        // Not cancelable, so the dialog closes only through one of its buttons.
        alertBuilder.setCancelable(false)
        
        // Kept in a field so the click handlers can close it; each call replaces the previous
        // dialog.
        adapter = alertBuilder.create()
        adapter?.show()

    }

    // ---------------- UI UPDATE ----------------
    fun updateArrivedButtons(text: Int?, colorRes: Int?) {
        // A null text or color leaves that part unchanged. When given, both arrived buttons get
        // the same value.
        text?.let {
            view?.findViewById<SlideToActView>(ViewIds.btn_arrived)!!.text = getString(it)
            view?.findViewById<AppCompatButton>(ViewIds.btn_arrived2)!!.setText(it)
        }

        colorRes?.let {
            val color = getColorCompat(requireContext(), it)
            // This button is tinted with the resource id, while the slider takes the resolved
            // color.
            view?.findViewById<View>(ViewIds.btn_arrived2)!!.tintBackground(it)
            view?.findViewById<SlideToActView>(ViewIds.btn_arrived)!!.outerColor = color
        }
    }

    // ---------------- STATE ----------------
    private var noteText: String? = null
}
