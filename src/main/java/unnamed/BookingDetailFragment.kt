/*
 * Drives the driver's detail screen for one booking: currentBook looks the booking up by bookId in
 * the BooksViewModel, and renderBooking draws it by calling bindBook and bindBooking and then
 * setting up the buttons for its status. The main action buttons all go through
 * fetchCurrentLocation or handleRecipient to handleLocationUpdate, which picks a view-model call
 * from the booking kind and status. Map markers for the driver, the next stop, other stops and a
 * shared location are kept in fields, and showRouteMarkers removes and rebuilds them. The values
 * that must survive recreation (bookId, tripId, psgPhone, position, recipient) come from the
 * arguments or the saved state in onViewCreated, and onDestroyView hands the countdown progress
 * back to the view model. Camera, crop, destination and permission results come back through
 * onActivityResult and onRequestPermissionsResult by request code, and the methods marked
 * Subscribe react to bus events for status, booking, location and shared location.
 */
package unnamed

import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLngBounds
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.mivitra.coastcabdriver.R
import javax.inject.Inject
import androidx.browser.customtabs.CustomTabsIntent
import com.ralvalix.driver.ui.voip.CallActivity
import org.linphone.core.Call
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.Subject
import android.text.TextUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import android.annotation.SuppressLint
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import com.google.android.gms.maps.model.LatLng
import com.ncorti.slidetoact.SlideToActView
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralvalix.driver.ui.bookings.location.BookLocationActivity
import com.mivitra.lib.ui.TextView
import android.app.Activity
import androidx.core.widget.NestedScrollView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import android.graphics.Color
import com.ralvalix.driver.ui.note.NoteActivity
import kotlinx.android.synthetic.main.fragment_booking_detail.*
import java.util.Calendar
import android.os.SystemClock
import android.widget.Chronometer
import android.widget.ImageButton
import java.util.concurrent.TimeUnit
import android.content.Intent
import android.Manifest
import android.provider.MediaStore
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.mivitra.mapprovider.map.QUpMap
import com.squareup.otto.Subscribe
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralvalix.driver.ui.location.LocationActivity
import java.io.File
import android.content.pm.PackageManager
import com.ralvalix.driver.ui.documents.DocumentsActivity
import androidx.annotation.DrawableRes
import com.ralvalix.driver.ui.messages.MessagesActivity

class BookingDetailFragment @Inject constructor() : BaseFragment<BooksViewModel>() {
    /**
     * Permissions still to be asked before the camera can open; openCamera rebuilds this list on
     * every call, so nothing carries over from an earlier attempt.
     */
    var idList: ArrayList<String>? = null
    /**
     * File uri the camera app writes to; onActivityResult reads it for request code 3 and hands it
     * to CropActivity. It is replaced only when a new image file is created.
     */
    var photoUri: Uri? = null

    private var noteText: String? = null
    /**
     * Copied from the view model's isLocation in onViewCreated. When true, bookings that are
     * neither delivery nor intercity show totalWithoutPromo as their fare, and
     * requestCurrentLocation redraws the route markers.
     */
    private var hasLocation = false
    /**
     * Previous car-hailing fix seen by onLocationUpdate2; it stays null until the first update,
     * which resets the distance sum and starts polling.
     */
    private var lastLocation: Location? = null
    private var distance = 0.0
    private var subscription: Disposable? = null
    private var isProcessing = false
    private var firstTask: Subject<Any>? = null
    private var secondTask: Subject<Any>? = null
    private var thirdTask: Subject<Any>? = null
    private var fourthTask: Subject<Any>? = null
    private var tasks: ArrayList<Subject<Any>>? = null
    /**
     * The one running no-show countdown. startCountdown cancels it before it makes a new one, and
     * the status-4 render and onDestroyView stop it.
     */
    private var countDownTimer: CountDownTimer? = null
    private var remainingMillis = 0L
    private var message: String? = null
    private var dialog: AlertDialog? = null
    private var currentText = ""
    private var isRefreshing = false
    private var recyclerView: RecyclerView? = null
    /**
     * Set in onViewCreated from the saved state or the arguments, and replaced by
     * onBookIdReceived. Every currentBook lookup uses it, so it must be set before any render or
     * handler runs.
     */
    lateinit var bookId: String
    /**
     * Stop number shown in tvDropNumber and passed to loadIconBitmap for numbered markers; it is
     * -1 until onViewCreated reads it, and a missing argument gives 0 there.
     */
    private var position = -1
    private var isFirstLoad = true
    /**
     * Trip id from the arguments or the saved state; orderIdText exposes it for the no-show
     * request.
     */
    private var tripId: String? = null
    /**
     * Recipient whose page this is. When non-null the page works in recipient mode: renderBooking
     * hides the other blocks and shows that recipient's fare and notes, and the arriving button
     * goes through handleRecipient.
     */
    internal var recipient: DeliveryInfo.Recipient? = null
    private var selectedIndex = -1

    /**
     * Sum of Location.distanceTo results between car-hailing fixes, which are in metres; once it
     * passes 1000 it is reset to 0 and polling restarts.
     */
    private var distanceKm: Double = 0.0
    /**
     * Subscription of the route poller made by startPolling; disposeLocationSubscription disposes
     * it before every restart and in onPause.
     */
    private var mapHelper: Disposable? = null
    /**
     * Driver marker on the map; it is created on the first fix and moved after that, never
     * recreated while the field is set.
     */
    private var driverMarker: MapMarker<Any>? = null
    /**
     * Marker at the next stop. showRouteMarkers removes and rebuilds it, and onLocationChanged
     * creates it when it is missing.
     */
    private var bookingMarker: MapMarker<Any>? = null
    /**
     * Shared-location marker (type 2) built by showSharedLocation; onShareLocationUpdate recolours
     * and moves it, or removes it when sharing stops.
     */
    private var cancelAction: MapMarker<Any>? = null
    /**
     * Numbered markers for the other bookings of the trip or the other recipients.
     * showRouteMarkers removes them at its start, and addBookMarkers or includeDeliveryRecipients
     * fill a new list.
     */
    private var actionQueue: ArrayList<MapMarker<Any>>? = null
    /**
     * The open navigation dialog; each app button and the cancel button cancel it through this
     * field, and every showNavigationDialog call replaces it.
     */
    private var adapter: AlertDialog? = null

    /**
     * Phone used to contact the passenger: the booking's psgPhone, replaced by the first number
     * from the view model's getPhone when that one is non-empty.
     */
    var passengerPhone: String? = null
    /**
     * Marker for the first extra destination while it is not yet dropped; showRouteMarkers removes
     * it and sets it again.
     */
    var callback: MapMarker<Any>? = null
    /**
     * Number dialled by the SOS police button: the view model's getDriverName value, or
     * getDriverCurrency when that one is empty. hasTripId refreshes it.
     */
    var bookStatus: String? = ""

    private var items: ArrayList<String>? = null
    private var isLoaded = false
    private var eventSource: Subject<Any>? = null
    private var emergenciesList: RecyclerView? = null
    private var extraInfo: String? = null
    /**
     * Emergency contacts shown in the SOS dialog; the observer in onViewCreated clears and refills
     * this same list, and the adapter reads it by reference.
     */
    private val contacts = mutableListOf<EmergencyContact>()

    var uri: Uri? = null

    /**
     * Countdown time already used up. It is restored from getBookStartTime in onViewCreated, kept
     * current by every tick and saved through setCountdownTime in onDestroyView, so a rebuilt
     * timer carries on from there.
     */
    private var elapsedMillis: Long = 0
    private var arms: String? = null

    /**
     * When true, location updates drive the map and the arrive actions.
     */
    private var flagActive = false

    /**
     * Whether the destination may be edited; setLoading sets it, and renderBooking and
     * updateDestinationEditable show or hide the edit icons from it.
     */
    private var destinationClickable = false
    /**
     * Lets showGuideHelper run from renderBooking at most once per fragment instance; it is
     * cleared on first use.
     */
    private var isEnabled = true
    private var pendingTask: PendingTask<Any>? = null
    private var phone: String? = null

    /**
     * Upload slot for the next photo, passed to uploadFile: a recipient index from
     * setRecipientRow, 1234 for a proof of delivery, or cancelPosition for missing goods photos.
     */
    private var lastPosition = -1

    /**
     * Passenger phone restored from the saved state and passed to startVoipCall; newInstance does
     * not set it, so a fresh page starts with null.
     */
    private var psgPhone: String? = null

    private var stringItems: ArrayList<String>? = null
    private var fileUri: Uri? = null
    private var vehicle: String? = null
    private var currentLocation: Location? = null
    private var lastDistance = 0.0
    private var locationManager: RxLocationManager? = null

    /**
     * Slot value that checkPhotosBeforeDelivery stores in lastPosition when the booking has no
     * goods photos yet.
     */
    private val cancelPosition = 1235


    override fun getLayoutId(): Int {
        return R.layout.fragment_booking_detail
    }

    /**
     * Request code 4 brings the cropped image back to onActivityResult, which uploads the file
     * from its "file" extra. A failed launch is only printed, so the photo flow just stops.
     */
    private fun openCropActivity(source: Uri?) {
        try {
            startActivityForResult(CropActivity.Companion().newIntent(requireActivity(), source, true), 4)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When buildRecipientNote returns null or empty, tvNoteNew is left as it was, not hidden, so
     * an earlier note or bindBook's setting stays. The note is parsed as HTML so that several
     * reminders joined with line-break tags show on separate lines.
     */
    private fun showRecipientNote(book: Book, recipientInfo: DeliveryInfo.Recipient?) {
        val recipientOrder = recipientInfo?.order
        val noteText = buildRecipientNote(book, recipientOrder)
        if (!noteText.isNullOrEmpty()) {
            tvNoteNew.show()
            tvNoteNew.text = HtmlCompat.fromHtml(noteText, 0)
        }
    }

    // Builds the payment reminder for the recipient with the given order, based on booking status and payment type
    private fun buildRecipientNote(book: Book, recipientOrder: Int?): String? {
        val status = book.status
        // No delivery info, or no recipient whose order equals recipientOrder, gives null, so no
        // note is shown for that page.
        val deliveryInfo = book.deliveryInfo ?: return null
        val recipientInfo = deliveryInfo.recipients?.find { it.order == recipientOrder }
            ?: return null
        val paymentType = book.paymentType
        val formattedFare = formatRecipientFare(book, recipientOrder)
        val formattedItemValue = CurrencyFormatter.format(book.currencyISO, book.etaFare?.itemValue ?: 0.0)
        val cop = deliveryInfo.cashOnPickUp

        // Cash on pick-up comes first: this branch always returns, so the cash-on-delivery and
        // default rules never apply to it. For example, status 14 with payment type 1 gives a
        // delivery-fee reminder with this recipient's fare, and any other type gives null.
        if (cop) {
            return when (status) {
                3, 17 -> {
                    val totalAmountCOP = deliveryInfo.totalAmountCOP ?: ""
                    getString(R.string.collect_x_for_goods, totalAmountCOP)
                }

                14 -> if (paymentType == 1) {
                    getString(R.string.collect_x_for_delivery_fee, formattedFare)
                } else {
                    null
                }

                15 -> getString(R.string.remind_get_receipt)

                else -> null
            }
        }

        val cod = deliveryInfo.cashOnDelivery

        // Cash on delivery: in status 14 only a recipient flagged isCOD gets notes, with the
        // delivery fee added for payment type 17; in statuses 3 and 17 the goods total is paid
        // and, for payment type 16, the summed fare of all recipients is collected. E.g. status
        // 14, isCOD, type 17 gives two notes joined by a line break.
        if (cod) {
            val notes = mutableListOf<String>()

            when (status) {
                14 -> {
                    if (recipientInfo.isCOD) {
                        val amountCOD = recipientInfo.amountCOD ?: ""
                        notes.add(getString(R.string.collect_x_for_goods, amountCOD))
                        if (paymentType == 17) {
                            notes.add(getString(R.string.collect_x_for_delivery_fee, formattedFare))
                        }
                    }
                }

                3, 17 -> {
                    val totalAmountCOD = deliveryInfo.totalAmountCOD ?: ""
                    notes.add(getString(R.string.pay_x_for_goods, totalAmountCOD))
                    if (paymentType == 16) {
                        val totalFare = formatTotalFare(book)
                        notes.add(getString(R.string.collect_x_for_delivery_fee, totalFare))
                    }
                }
            }

            return if (notes.size > 0) notes.joinToString("<br>") else null
        }

        // Default flow
        val notes = mutableListOf<String>()

        // Status 14 with payment type 17 or 1 collects the recipient fare, plus the goods value
        // for food or mart. Statuses 15 and 18 choose between "no need to pay" and paying the
        // goods value: no payment is needed only when the last merchant is preferred and the
        // payment is not offline. Status 15 outside food or mart only reminds about the receipt.
        when (status) {
            14 -> {
                if (paymentType in arrayOf(17, 1)) {
                    notes.add(getString(R.string.collect_x_for_delivery_fee, formattedFare))
                    if (book.isFoodOrMart) {
                        notes.add(getString(R.string.collect_x_for_goods, formattedItemValue))
                    }
                }
            }

            15 -> {
                if (book.isFoodOrMart) {
                    val preferred = deliveryInfo.merchants?.lastOrNull()?.isPreferred
                    val noNeed = preferred == true && !book.isOfflinePayment()
                    if (noNeed) {
                        notes.add(getString(R.string.no_need_to_pay))
                    } else {
                        notes.add(getString(R.string.pay_x_for_goods, formattedItemValue))
                    }
                } else {
                    notes.add(getString(R.string.remind_get_receipt))
                }
            }

            18 -> {
                val preferred = deliveryInfo.merchants?.lastOrNull()?.isPreferred
                val noNeed = preferred == true && !book.isOfflinePayment()
                if (noNeed) {
                    notes.add(getString(R.string.no_need_to_pay))
                } else {
                    notes.add(getString(R.string.pay_x_for_goods, formattedItemValue))
                }
            }

            // Statuses 3 and 17 with payment type 16 or 1 collect the total of all recipient fares
            // from formatTotalFare; other types add nothing and the method returns null.
            3, 17 -> {
                if (paymentType in arrayOf(16, 1)) {
                    val totalFare = formatTotalFare(book)
                    notes.add(getString(R.string.collect_x_for_delivery_fee, totalFare))
                }
            }

            else -> {}
        }

        return if (notes.size > 0) notes.joinToString("<\\br>") else null
    }

    /**
     * Adds markers for every shuttle stop except the current one, which showRouteMarkers marks
     * with its own icon, and extends boundsBuilder with them. The last argument to
     * listShuttleLocationItems is whether findNextPickup still finds a point.
     */
    private fun drawPickupMarkers(book: Book, boundsBuilder: LatLngBounds.Builder, currentStopLocation: StopLocation?) {
        val dropOffItems = book.listShuttleLocationItems(
            requireContext(),
            true,
            book.puPoints?.let { PointUtils.findNextPickup(it) } != null
        )
        dropOffItems.remove(currentStopLocation)
        dropOffItems.createMarkers(boundsBuilder, map, R.drawable.ic_marker_green_sl_2, R.drawable.ic_marker_red_number_sl_2)
    }

    /**
     * A null fix or a detached fragment does nothing. Otherwise both location buttons are hidden,
     * and the route markers are redrawn around the fix only when hasLocation is set. Both buttons
     * must exist in the layout because of the non-null assertions.
     */
    fun requestCurrentLocation() {
        requestLocation { location ->
            if (location == null || !isAdded) return@requestLocation

            view?.findViewById<View>(ViewIds.btn_location)!!.hide()
            view?.findViewById<View>(ViewIds.btn_st_location)!!.hide()

            val latLng = LatLng(location.latitude, location.longitude)
            if (hasLocation) {
                showRouteMarkers(latLng)
            }
        }
    }

    /**
     * Runs the main step for the booking at the given fix. Chauffeur and shuttle bookings use
     * their own point logic; the others are chosen by status, and statuses not listed do nothing.
     * senderPick is true from handleRecipient and from the arriving button while the booking is
     * not yet arriving; only status 3 reads it.
     */
    fun handleLocationUpdate(location: Location, senderPick: Boolean) {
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
            // Status 3: a sender pick reports arrival as "sender"; intercity confirms the pickup;
            // any other booking reports as "buyer" when cash on pick-up is set and as "sender"
            // otherwise.
            3 -> {
                if (senderPick) {
                    submitRecipient(book, location, recipient, "sender")
                } else if (book.isIntercity) {
                    confirmPickup(book, location)
                } else {
                    val info = book.deliveryInfo
                    val deliveryType =
                        if (info?.cashOnPickUp == true) "buyer" else "sender"
                    submitRecipient(book, location, recipient, deliveryType)
                }
                return
            }

            // Status 14: the recipient row with this page's order decides. A statusInt of 3
            // reports arrival as "recipient"; any other value, or no match, goes to
            // handleDelivery, which may first ask for proof photos.
            14 -> {
                val r = book.deliveryInfo?.recipients?.firstOrNull {
                    it.order == recipient?.order
                }

                if (r?.statusInt?.toInt() == 3) {
                    submitRecipient(book, location, r, "recipient")
                } else {
                    handleDelivery(book, location)
                }
                return
            }

            // Status 15 collects from the merchant, but only after goods photos exist;
            // checkPhotosBeforeDelivery asks for them first.
            15 -> {
                checkPhotosBeforeDelivery(book, location, "merchant")
                return
            }

            4 -> {
                confirmDropOff(book, location)
                return
            }

            // Status 17: a busy transport booking is blocked with a message and nothing is sent.
            // Without delivery info the pickup is confirmed; with cash on pick-up the driver
            // confirms collecting cash; otherwise the goods photos are checked first and then
            // collected as "sender".
            17 -> {
                if (viewModel!!.isBusy && book.isTransport) {
                    activity?.let {
                        ViewUtils.showMessage(
                            it,
                            R.string.error_has_book_not_complete,
                            false
                        )
                    }
                    return
                }
                if (book.deliveryInfo == null) {
                    confirmPickup(book, location)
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

            // Status 18 reports arrival at the merchant for this page's recipient.
            18 -> {
                submitRecipient(book, location, recipient, "merchant")
                return
            }
        }
    }

    fun addBookMarkers(builder: LatLngBounds.Builder) {
        // Markers for the other bookings of the current trip
        val trip = viewModel!!.currentTrip ?: return

        // create new pickup/dropOff markers
        actionQueue = ArrayList()
        // Every other booking of the trip gets a blue marker numbered from 1: status 3 uses its
        // pick-up order plus one, the rest use the drop-off order plus one, and a null order shows
        // 1. E.g. pickUpOrder 2 draws "3". Bookings without coordinates get no marker and are left
        // out of the bounds.
        viewModel!!.getBookingsForTrip(trip).forEach { book ->
            if (book.bookId != bookId) {
                val position: LatLng? = if (book.status == 3) {
                    // pickup
                    book.pickup?.latLng
                } else {
                    // dropOff
                    book.destination?.latLng
                }

                position?.let {
                    val indexNumber = when (book.status) {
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

    /**
     * Builds the destination as a lat/lng string for the current step, then offers one button per
     * installed navigation app. The dialog cannot be dismissed from outside; it closes only when a
     * button cancels the dialog held in adapter.
     */
    @SuppressLint("InflateParams")
    fun showNavigationDialog() {
        // --- Destination (stays empty when no address is known) ---
        val book = currentBook() ?: return
        val bookStatus = book.status
        var destination = ""
        // Statuses 3 and 17 head to the pickup: the current pickup point for chauffeur or shuttle,
        // the booking's pickup when there is no delivery info (it must not be null), for
        // shop-for-you the sender's pickup under cash on pick-up and otherwise the first merchant,
        // else the delivery pickup.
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

            // Status 14 heads to the recipient whose order matches this page; status 15 heads to
            // the first merchant.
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

            // Status 4: chauffeur and shuttle go to the current pickup point while one remains,
            // then to the current drop-off point. Other bookings go to the first extra destination
            // while it is not dropped, otherwise to the destination.
            4 -> {
                if (book.isChauffeur || book.isShuttle) {
                    val puPoint = book.puPoints?.let { PointUtils.currentPickUpPoint(it) }
                    destination = if (puPoint != null) {
                        puPoint.address?.latLngString ?: ""
                    } else {
                        book.doPoints?.let { PointUtils.currentDropOffPoint(it) }
                            ?.address?.latLngString ?: ""
                    }
                } else {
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
        // The view model's currentBookId is passed only to the Google and Tencent intent builders;
        // the other three get just the destination.
        val idBooking2 = viewModel!!.currentBookId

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
            // isAdded guards each launch, because startActivity on a fragment that has left its
            // activity throws; a late tap then does nothing and the dialog stays open.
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
        alertBuilder.setCancelable(false)
        
        // Kept in adapter so the click handlers above, built before it exists, can cancel it when
        // they run.
        adapter = alertBuilder.create()
        adapter?.show()

    }

    // ---------------- UI UPDATE ----------------
    fun updateArrivedButtons(text: Int?, colorRes: Int? = null) {
        text?.let {
            view?.findViewById<SlideToActView>(ViewIds.btn_arrived)!!.text = getString(it)
            view?.findViewById<AppCompatButton>(ViewIds.btn_arrived2)!!.setText(it)
        }

        colorRes?.let {
            val color = ViewUtils.getColorCompat(requireContext(), it)
            view?.findViewById<View>(ViewIds.btn_arrived2)!!.tintBackground(it)
            view?.findViewById<SlideToActView>(ViewIds.btn_arrived)!!.outerColor = color
        }
    }
//endregion

//region update functions
    fun updateBalanceNote(bl: Book) {
        val bx = viewModel!!
        if (bx.hasPendingUpload()) {
            // Payment type 13 with a balance left: remind the driver to collect it in statuses 17, 4 and 3
            if (bl.paymentType == 13 && bl.remainingAmount > 0) {
                if (arrayOf(17, 4, 3).contains(bl.status)) {
                    val amount = CurrencyFormatter.format(bl.currencyISO, bl.remainingAmount)
                    requireView().findViewById<TextView>(R.id.tvNoteBalance).text = getString(R.string.remind_collect_money, amount)
                    ViewUtils.show(requireView().findViewById(R.id.tvNoteBalance))
                    return
                }
            }
        }
        ViewUtils.hide(requireView().findViewById(R.id.tvNoteBalance))
    }

    /**
     * Reloads bookStatus from getDriverName, falling back to getDriverCurrency when the name is
     * null or empty, and reports whether a non-empty value was found. The SOS dialog uses the
     * result to decide whether the police button dials.
     */
    fun hasTripId() : Boolean {
        bookStatus = viewModel?.getDriverName()
        if(bookStatus.isNullOrEmpty()) bookStatus = viewModel?.getDriverCurrency()
        return !bookStatus.isNullOrEmpty()
    }

    /**
     * showBtnHelp only relabels btn_arriving as Help with its icon; passing false does not restore
     * the earlier label, which only showNoShowButton or the countdown change again. showButton
     * shows or hides btn_arriving together with its divider line.
     */
    fun updateHelpButton(showButton: Boolean, showBtnHelp: Boolean = false) {
        if(showBtnHelp) {
            requireView().findViewById<TextView>(R.id.btn_arriving).setText(R.string.button_help)
            requireView().findViewById<TextView>(R.id.btn_arriving).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_help,0,0)
        }

        if(showButton) {
            ViewUtils.show(requireView().findViewById(R.id.btn_arriving))
            ViewUtils.show(requireView().findViewById(R.id.viewLineNoShow))
        } else {
            ViewUtils.hide(requireView().findViewById(R.id.btn_arriving))
            ViewUtils.hide(requireView().findViewById(R.id.viewLineNoShow))
        }
    }

    fun showDropOffError() {
        activity?.let {
            ViewUtils.showToast(it, R.string.error_location_drop_off, false)
        }
    }

    fun showChangeDestinationError() {
        activity?.let {
            ViewUtils.showToast(it, R.string.error_change_destination, false)
        }
    }

    /**
     * The camera choice is always offered; the signature choice and both captions appear only when
     * showSignature is true. The camera tap closes the dialog and runs openCamera, whose capture
     * returns with request code 3 and goes on to cropping. Callers set lastPosition first so the
     * upload goes to the right slot.
     */
    @SuppressLint("InflateParams")
    fun showTakePhotoSignatureDialog(title: String?, showSignature: Boolean) {
        val mBuilder = DialogUtils.createBuilder(requireActivity())
        val mView = layoutInflater.inflate(R.layout.take_photo_signature_dialog, null, false)
        val imvTakePhoto = mView.findViewById<ImageView>(R.id.imvTakePhoto)
        val imvSignature = mView.findViewById<ImageView>(R.id.imvSignature)
        mView.findViewById<android.widget.TextView>(R.id.tvTitle).text = title
        if (showSignature) {
            ViewUtils.show(imvSignature)
            ViewUtils.show(mView.findViewById<android.widget.TextView>(R.id.tvTakePhoto))
            ViewUtils.show(mView.findViewById<android.widget.TextView>(R.id.tvSignature))
        }
        mBuilder.setCancelable(true)
        val mDialog = mBuilder.create()
        mDialog.setView(mView)
        ViewUtils.setOnClick(imvSignature, StartSignatureLambda(mDialog, this))
        ViewUtils.setOnClick(imvTakePhoto) {
            mDialog.dismiss()
            openCamera()
        }
        mDialog.show()
    }

    /**
     * Finds the recipient fare whose order equals index and formats its total in the booking
     * currency; it is null when etaFare, its recipients, a match or the total is missing. E.g.
     * fares for orders 0 and 1, index 1 with total 12.5, give 12.5 in currencyISO.
     */
    fun formatRecipientFare(bl: Book, index: Int?): String? {
        val currency = bl.currencyISO
        val recipientFare = bl.etaFare?.recipients?.firstOrNull { it.order == index }?.takeIf { it.total != null }?.total?:return null
        return CurrencyFormatter.format(currency, recipientFare)
    }

    /**
     * iconSize is turned into a string and passed through to the marker loader; callers pass stop
     * numbers here, e.g. 2 gives "2". A null bitmap from the loader throws.
     */
    fun loadIconBitmap(resId: Int, iconSize: Int? = null): Bitmap {
        return ViewUtils.loadMarkerBitmap(requireContext(), resId, iconSize?.toString())!!
    }

    /**
     * Lists only the active services; a null or empty list shows no dialog, but a list with no
     * active item still shows an empty one. Cancel is hidden, so OK is the only button and it just
     * closes the dialog.
     */
    @SuppressLint("InflateParams")
    fun showAddServicesDialog(servicesList: MutableList<BookService>?, currency: String?) {
        if (!servicesList.isNullOrEmpty()) {
            val additionalServices = ArrayList<BookService>()
            servicesList.forEach { item ->
                if (item.active) {
                    additionalServices.add(item)
                }
            }
            val mBuilder = DialogUtils.createBuilder(requireActivity())
            val mView = layoutInflater.inflate(R.layout.add_services_dialog, null, false)
            val revAdd = mView.findViewById<RecyclerView>(R.id.rvAddService)
            val btnOK = mView.findViewById<Button>(R.id.btnOk)
            val btnCancel = mView.findViewById<Button>(R.id.btnCancel)
            ViewUtils.hide(btnCancel)
            mBuilder.setView(mView)
            if (revAdd != null) {
                revAdd.layoutManager = LinearLayoutManager(revAdd.context)
                val addServiceAdapter = AddServiceAdapter(additionalServices, currency, true)
                revAdd.adapter = addServiceAdapter
            }
            val mDialog = mBuilder.create()
            ViewUtils.setOnClick(btnOK) {
                mDialog.dismiss()
            }
            mDialog.show()
        }
    }

    @SuppressLint("InflateParams")
    fun showFaceMaskWarning() {
        // The warning is shown only when the view model's isVerifyToStart and hasReceipt for this
        // booking are both true; the button found by the btnNo id closes it.
        val bx = viewModel!!
        if (bx.isVerifyToStart == true && bx.hasReceipt(bookId) == true) {
            val hostActivity = activity ?: return
            val mView = layoutInflater.inflate(R.layout.dialog_face_mask_warning, null)
            val btnOk = mView.findViewById<Button>(R.id.btnNo)
            val mBuilder = DialogUtils.createBuilder(hostActivity)
            mBuilder.setView(mView)

            val dialog = mBuilder.show()
            ViewUtils.setOnClick(btnOk) {
                dialog.dismiss()
            }
        }
    }

    /**
     * A non-empty value makes the item-value icon open it through openUrl; null or empty hides the
     * icon. bindBooking passes a menu id as the first argument, and the currency defaults to "USD"
     * when null.
     */
    fun observeItemValue(tripId: String?, currency: String?) {
        viewModel!!.getTripCost(tripId, currency ?: "USD").observe(viewLifecycleOwner, object : Observer<String?> {
            override fun onChanged(t: String?) {
                if (!t.isNullOrEmpty()) {
                    val view = requireView().findViewById<View>(R.id.imvDetailItemValue)
                    ViewUtils.setOnClick(view) {
                        openUrl(t)
                    }
                } else {
                    val view = requireView().findViewById<View>(R.id.imvDetailItemValue)
                    ViewUtils.hide(view)
                }
            }
        })
    }

    @SuppressLint("InflateParams")
    fun showGuideHelper(driverName: String?) {
        // The guide appears only while getRouteCount is 2 or less, and each showing adds one to
        // the stored count, so a count starting at 0 allows three showings. renderBooking passes
        // the vehicle type as driverName.
        val bx = viewModel!!
        val routeCount = bx.getRouteCount()
        if (routeCount <= 2) {
            val mView = layoutInflater.inflate(R.layout.guide_helper_view, null)
            val mBuilder = DialogUtils.createBuilder(requireActivity())
            mBuilder.setView(mView)
            val mDialog = mBuilder.create()
            val button = mView.findViewById<Button>(R.id.btnOk)
            val tvTitle = mView.findViewById<android.widget.TextView>(R.id.tvTitle)
            tvTitle.text = getString(R.string.super_help_guide_title, driverName)
            ViewUtils.setOnClick(button) {
                mDialog.dismiss()
            }
            mDialog.setContentView(mView)
            mDialog.show()
            bx.setRouteCount(routeCount + 1)
        }
    }

    /**
     * The booking's psgPhone is the default; only the first entry of listPhones is checked, so
     * ["", "123"] keeps psgPhone. Nothing changes when currentBook is null.
     */
    fun updatePassengerPhone(listPhones: ArrayList<String>) {
        currentBook()?.let {
            passengerPhone = it.psgPhone
            if (listPhones.isNotEmpty() && listPhones[0].isNotEmpty()) {
                passengerPhone = listPhones[0]
            }
        }
    }

    /**
     * Rebuilds the top location list on every call, removing the old rows first so a repeated
     * render does not add them twice. The view model's countdownSeconds is passed as the address
     * length. Button label: no last pickup point gives drop off; a last point that is the first
     * one and not at status 17 gives arrived; anything else gives pick up.
     */
    fun renderLocationTop(bl: Book) {
        ViewUtils.hide(requireView().findViewById(R.id.cst_location_top))
        requireView().findViewById<LinearLayout>(R.id.ll_location_top).removeAllViews()
        val zoom = viewModel!!.countdownSeconds
        val locationItems = bl.listLocationItems(true)
        locationItems.addLocationItems(requireView().findViewById(R.id.ll_location_top), addressLength = zoom) {
            startActivity(BookLocationActivity.newIntent(requireContext(), bl))
        }
        val lastPickup = bl.puPoints?.let { PointUtils.getLastPoint(it) }
        val lastPickupIndex = bl.puPoints?.indexOf(lastPickup)
        val isFirstPickup = lastPickupIndex == 0
        if (lastPickup == null) {
            updateArrivedButtons(R.string.drop_off, R.color.drop_off)
        } else if (lastPickup.statusInt != 17 && isFirstPickup) {
            updateArrivedButtons(R.string.arrived, R.color.green_book)
        } else {
            updateArrivedButtons(R.string.pick_up, R.color.green_book)
        }
    }

    /**
     * Also runs again when permission request 103 is granted. ReloadObserver gets the nearby place
     * for the fix; a null fix or detached fragment does nothing.
     */
    fun observeCurrentLocation() {
        requestLocation {
            if (it == null || !isAdded) return@requestLocation
            viewModel?.getNearbyPlace(it.latitude, it.longitude)?.observe(viewLifecycleOwner, ReloadObserver(this@BookingDetailFragment))
        }
    }

    /**
     * paymentText is used as a string resource id, so 0 hides the tag; any other value shows it
     * with an offline or online background and that text. updatePaymentTagOnTop does the same for
     * the top tag.
     */
    fun updatePaymentTag(bl: Book) {
        if (bl.paymentText == 0) {
            ViewUtils.hide(requireView().findViewById(R.id.tvPaymentMethod))
        } else {
            with(requireView().findViewById<android.widget.TextView>(R.id.tvPaymentMethod)) {
                ViewUtils.show(this)
                background = activity?.let {
                    if (bl.isOfflinePayment()) ViewUtils.getDrawable(it, R.drawable.bg_tag_offline)
                    else ViewUtils.getDrawable(it, R.drawable.bg_tag_online)
                }
                setText(bl.paymentText)
            }
        }
    }

    /**
     * Adds up the total of every recipient fare and formats it in the booking currency. E.g.
     * totals 10.0 and 5.5 give 15.5.
     */
    fun formatTotalFare(bl: Book): String? {
        val currency = bl.currencyISO
        // A null etaFare or a null or empty recipients list is formatted as 0.0.
        val totalFare = bl.etaFare?.recipients?.map { it.total }?.reduceOrNull { acc, item -> acc + item } ?: 0.0
        return CurrencyFormatter.format(currency, totalFare)
    }

    fun updatePaymentTagOnTop(bl: Book) {
        if (bl.paymentText == 0) {
            ViewUtils.hide(requireView().findViewById(R.id.tvPaymentMethodOnTop))
        } else {
            with(requireView().findViewById<TextView>(R.id.tvPaymentMethodOnTop)) {
                ViewUtils.show(this)
                background = activity?.let {
                    if (bl.isOfflinePayment()) ViewUtils.getDrawable(it, R.drawable.bg_tag_offline)
                    else ViewUtils.getDrawable(it, R.drawable.bg_tag_online)
                }
                setText(bl.paymentText)
            }
        }
    }

    fun hideOrderViews() {
        with(requireView()) {
            ViewUtils.hide(findViewById(R.id.viewOrder))
            ViewUtils.hide(findViewById(R.id.tvOrderItem))
            ViewUtils.hide(findViewById(R.id.tvViewOrder))
        }
    }

    /**
     * Builds a modal SOS dialog that only its buttons close. The command-centre button is hidden
     * when the driver is neither verified nor on an online service; a contact tap sends the SOS,
     * dials that contact's full number and closes; the police button sends the SOS and dials
     * bookStatus only when hasTripId found a value.
     */
    @SuppressLint("InflateParams")
    fun showSosDialog() {
        val mContext = activity ?: return
        val builder = DialogUtils.createBuilder(mContext)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.sos_dialog, null)
        builder.setView(dialogView)
        builder.setCancelable(false)
        val alertDialog = builder.create()
        val btnCallPolice = dialogView.findViewById<Button>(R.id.btnCallPolice)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        val btnCommandCenter: Button = dialogView.findViewById(R.id.btnCommandCenter)

        // hide Contact Command Center if need
        if (!viewModel!!.isDriverVerified && !viewModel!!.isOnlineService) {
            btnCommandCenter.gone()
        }

        // contacting command center, no matter what
        btnCommandCenter.clickable {
            openWebPage(
                viewModel!!.getDriverEmail(),
                viewModel!!.getDriverToken(),
                getString(R.string.help_centre),
                viewModel!!.isOnlineService,
                fromTrip = true
            )
        }

        // hasTripId must run before the police label and the call read bookStatus, since it
        // reloads that value from the view model.
        val enable = hasTripId()
        // show emergency contacts list
        emergenciesList = dialogView.findViewById(R.id.rvEmergenciesContact)
        emergenciesList?.run {
            layoutManager = LinearLayoutManager(context)
            // The adapter reads the contacts list that onViewCreated's observer fills, and every
            // contact must carry a phone because of the non-null assertion.
            adapter = EmergencyContactAdapter(contacts) {
                sendSos()
                callPhone(it.phone!!.full)
                alertDialog.cancel()
            }
        }
        // The police label appears only when a non-empty number was found; otherwise the button
        // reads notify command center and sends the SOS without dialling.
        btnCallPolice.text = if (enable) {
            if ((bookStatus?.length ?: 0) > 0) getString(R.string.police)
            else getString(R.string.notify_command_center)
        } else getString(R.string.notify_command_center)
        btnCallPolice.clickable {
            sendSos()
            if (enable) {
                callPhone(bookStatus)
            }
            alertDialog.cancel()
        }
        btnCancel.clickable { alertDialog.cancel() }
        alertDialog.show()
    }

    fun openPackageInfo(book: Book, position: Int?) {
        startActivity(
            PackageInfoActivity.createIntent(requireContext(), book, position)
        )
    }

    /**
     * Switches the page to the shuttle layout: the top and detail blocks go away and the
     * street-hailing frame is filled. The first shuttle stop is shown, and the next pickup point,
     * or when none is left the next drop-off, sets the destination text, the number tint, the
     * travellers and the notes. The button reads next stop while stops remain, and complete at the
     * last drop-off.
     */
    @SuppressLint("SetTextI18n")
    fun showStreetHailingBook(book: Book) {
        requireView().run {
            findViewById<View>(ViewIds.cst_top).gone()
            findViewById<View>(ViewIds.cst_book_detail).gone()
            findViewById<View>(ViewIds.fl_street_hailing).visible()
            findViewById<android.widget.TextView>(ViewIds.tv_st_book_id).text = "#${book.bookId}"
            findViewById<android.widget.TextView>(ViewIds.tv_st_bt_book_id).text = "#${book.bookId}"
            findViewById<android.widget.TextView>(ViewIds.tv_st_car_type).text = book.vehicleType
            // button click
            findViewById<View>(ViewIds.btn_st_location).clickable {
                refreshList()
            }
            findViewById<View>(ViewIds.btn_st_sos).clickable {
                showSosDialog()
            }
            findViewById<View>(ViewIds.imv_st_navigation).clickable {
                showNavigationDialog()
            }

            // init bottom sheet
            val behavior = BottomSheetBehavior.from(findViewById<View>(ViewIds.ll_slide))
            findViewById<NestedScrollView>(ViewIds.ll_slide).isNestedScrollingEnabled = true
            // The travellers list is cleared here because updatePassengers only appends rows;
            // without it every render would repeat them.
            findViewById<LinearLayout>(ViewIds.ll_travellers).removeAllViews()
            findViewById<View>(ViewIds.tv_travellers).clickable { toggleTravellers() }
            findViewById<View>(ViewIds.imv_travellers).rotate(180f)
            // show travellers info first
            findViewById<LinearLayout>(ViewIds.ll_travellers).visible()

            // show RoutePoint
            val pickupLoc = book.listShuttleLocationItems(
                requireContext(),
                true,
                viewModel!!.isOnline
            ).firstOrNull() as StopLocation?
            findViewById<LinearLayout>(ViewIds.ll_sl_location).removeAllViews()
            pickupLoc?.run {
                // show pickup location item
                findViewById<LinearLayout>(ViewIds.ll_sl_location).addShuttleLocationItem(
                    this,
                    showRouteIcon = true,
                    showDetails = true,
                    behavior = behavior
                )
            }

            // The stop number shown is 1-based: shuttle index 0 shows "1", and no stop at all also
            // shows "1".
            findViewById<android.widget.TextView>(ViewIds.tv_position).text =
                "${(pickupLoc?.index ?: 0) + 1}"

            val pu = book.puPoints?.run { PointUtils.findNextPickup(this) } // show pickup location item
            findViewById<TextView>(ViewIds.tv_st_destination).text =
                pu?.address?.shortAddress(viewModel!!.countdownSeconds)
            findViewById<View>(ViewIds.tv_position).applyTint(R.color.green_3)
            updatePassengers(pu)
            updateNotes(pu)

            // With no pickup left, the drop-off overrides the texts set just above;
            // updatePassengers has already hidden the list for the null pickup, so only the
            // drop-off's travellers remain.
            if (pu == null) {
                // show drop-off location item
                val dropoff = book.doPoints?.run { PointUtils.findNextDropOff(this) }
                findViewById<TextView>(ViewIds.tv_st_destination).text =
                    dropoff?.address?.shortAddress(viewModel!!.countdownSeconds)
                findViewById<View>(ViewIds.tv_position).applyTint(R.color.red_4)
                updatePassengers(dropoff)
                updateNotes(dropoff)
            }

            // button next stop
            if (pu != null) {
                updateArrivedButtons(R.string.next_stop, R.color.green_book)
            } else {
                if (book.doPoints?.run { PointUtils.isLastDropOff(this) } == true) {
                    updateArrivedButtons(R.string.complete, R.color.red_4)
                } else {
                    updateArrivedButtons(R.string.next_stop, R.color.red_4)
                }
            }

            findViewById<View>(ViewIds.tv_shuttle_more).clickable {
                startActivity(BookLocationActivity.newIntent(requireContext(), book))
            }

        }
    }

    /**
     * A remaining pickup point goes to updateBookStatus as a pickup or as an arrival; once none
     * remain, the next drop-off is sent. Nothing is sent when neither exists.
     */
    fun onLocationUpdate(location: Location) {
        val book = currentBook() ?: return
        val pickup = book.puPoints?.run { PointUtils.findNextPickup(this) }
        if (pickup != null) {
            // false only for the first pickup point while its status is not 17
            val cond = pickup.statusInt == 17 || book.puPoints?.indexOf(pickup) != 0
            updateBookStatus(book, location, pickup, cond)
        } else {
            val dropoff = book.doPoints?.run { PointUtils.findNextDropOff(this) }
            if (dropoff != null) {
                viewModel!!.callChauffeurDropOff(book, location, dropoff)
            }
        }
    }

    /**
     * Makes viewOrder, tvOrderItem and tvViewOrder visible; bindBooking calls it for food or mart
     * orders that have a merchant.
     */
    fun hideViewOrder() {
        requireView().run {
            findViewById<View>(ViewIds.viewOrder).visible()
            findViewById<View>(ViewIds.tvOrderItem).visible()
            findViewById<View>(ViewIds.tvViewOrder).visible()
        }
    }

    /**
     * RESULT_OK shows the drop-off location error; any other result code shows the booking-changed
     * alert.
     */
    fun onResultCode(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            showDropOffError()
        } else {
            showBookChanged()
        }
    }

    /**
     * Fills the older detail layout through synthetic view ids: time, vehicle, passenger, flight,
     * rate type, note, addresses, fare, payment, promo, avatar and delivery info. bindBook calls
     * it after filling the newer views, so both layouts reflect the same booking.
     */
    fun bindBooking(bl: Book) {
        tvBookId.text =
            String.format("#%s", bookId)

        //set Pick up time
        val now = Calendar.getInstance()
        // An empty pickUpTime means an immediate booking and shows "now". Otherwise the time is
        // formatted in the pickup timezone with the view model's 12/24-hour choice, and the prefix
        // compares calendar fields in the device's default timezone.
        if (bl.pickUpTime.isNullOrEmpty()) {
            tvTime.text = getString(R.string.now)
        } else {
            val pickup = Calendar.getInstance()
            pickup.timeInMillis = DateUtils.parseDate(bl.pickUpTime!!).time
            val text = DateUtils.formatDateTime(
                bl.pickUpTime!!,
                bl.pickup!!.timezone,
                viewModel!!.is24Format
            )
            val today = now.get(Calendar.DATE)
            val thisMonth = now.get(Calendar.MONTH)
            val thisYear = now.get(Calendar.YEAR)
            // Adding one to DATE rolls the month and year over, so after this line now holds
            // tomorrow and the tomorrow branch reads its month and year from now. E.g. on 31
            // January a pickup on 1 February matches tomorrow; the today branch uses the values
            // saved before the roll.
            now.set(Calendar.DATE, today + 1)
            val tomorrow = now.get(Calendar.DATE)
            tvTime.text = when {
                // The day of month, month and year are compared.
                today == pickup.get(Calendar.DATE) && thisMonth == pickup.get(Calendar.MONTH) && thisYear == pickup.get(Calendar.YEAR) -> {
                    getString(R.string.pick_up_today, text)
                }
                tomorrow == pickup.get(Calendar.DATE) && now.get(Calendar.MONTH) == pickup.get(Calendar.MONTH)
                        && now.get(Calendar.YEAR) == pickup.get(Calendar.YEAR) -> {
                    getString(R.string.pick_up_tomorrow, text)
                }
                else -> {
                    text
                }
            }
        }

        //set vehicle type
        tv_vehicle_type.text = bl.vehicleType

        //set passenger name
        tvPaxName.text =
            if (bl.psgName.isNullOrEmpty()) getString(R.string.no_name) else bl.psgName

        // Rank 1 adds the VIP icon at the end of the name; other ranks leave the drawables as they
        // were.
        if(bl.rank == 1) {
            tvPaxName.compoundDrawablePadding = 8
            tvPaxName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                context?.let { contextSafe ->
                    ViewUtils.getDrawable(contextSafe, R.drawable.ic_my_trips_vip)
                },
                null
            )
        }
        if (bl.pricingType == 1) {
            imgAffiliateRide.show()
        } else {
            imgAffiliateRide.hide()
        }
        if (bl.isDispatchRideSharing) {
            imgSharingRate.show()
        } else {
            imgSharingRate.hide()
        }
        //set flight info
        val flightInfo = if (bl.hasFlightInfo()) bl.airlineAndFlight else null
        // Type 1 and 0 pick a label that is joined to the flight as "label - flight", or shown
        // alone when there is no flight info. With neither, the view is hidden; with only flight
        // info, that text is shown.
        val strId = when (bl.type?.toInt()) {
            1 -> R.string.meet_greet
            0 -> R.string.on_curb
            else -> 0
        }
        if(strId != 0) {
            if (flightInfo.isNullOrEmpty()) tv_flight_info.text =
                getString(strId)
            else tv_flight_info.text = String.format(
                "%s - %s",
                getString(strId), flightInfo
            )
        } else {
            if(flightInfo.isNullOrEmpty()) {
                tv_flight_info.hide()
            } else {
                tv_flight_info.text = flightInfo
            }
        }
        // The detail arrow is shown at the end only when ident is non-empty; the flight icon
        // always goes at the start, and a tap always opens FlightStatusLambda.
        val suffix = if(bl.ident.isNullOrEmpty() || context == null) {
            null
        } else {
            context?.let { contextSafe ->
                ViewUtils.getDrawable(contextSafe, R.drawable.ic_detail)
            }
        }
        tv_flight_info.setCompoundDrawablesRelativeWithIntrinsicBounds(
            context?.let { contextSafe ->
                ViewUtils.getDrawable(contextSafe, R.drawable.ic_flight_info)
            }, null, suffix, null)
        tv_flight_info.setOnWrapClick {
            //show flight status
            FlightStatusLambda(bl, this).invoke(it)
        }

        //set type rate
        tv_type_rate.text = when (bl.typeRate?.toInt()) {
            2 -> bl.packageRateName
            3 -> getString(R.string.round_trip)
            else -> when (bl.typeMode) {
                1 -> getString(R.string.from_airport)
                2 -> getString(R.string.to_airport)
                else -> {
                    tv_type_rate.hide()
                    ""
                }
            }
        }

        //set note
        if (bl.superHelper) {
            val instructions = bl.instructions
            instructions?.let {
                tvNote.show()
                tvNote.hint =
                    getString(R.string.items_to_get)
                tvNote.text = instructions.content
                tvNote.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    R.drawable.ic_note,
                    0, R.drawable.ic_detail, 0
                )
                tvNote.setOnWrapClick {
                    startActivity(
                        NoteActivity.createIntent(
                            requireActivity(),
                            instructions
                        )
                    )
                }
            }
        } else {
            if (bl.note.isNullOrEmpty()) {
                tvNote.hide()
            } else {
                tvNote.text = bl.note
                tvNote.show()

                //show note as dialog
                tvNote.setIconClick(R.drawable.ic_note) {
                    activity?.showAlert(
                        R.string.note,
                        bl.note!!
                    )
                }
            }
        }

        //set passenger - luggage
        if (bl.paxNumber == null && bl.luggageNumber == null) {
            viewPersonLuggage.hide()
        }
        if (bl.paxNumber == null) {
            tvPerson.hide()
        } else {
            tvPerson.text = bl.paxNumber.toString()
        }
        if (bl.luggageNumber == null) {
            tvLuggage.hide()
        } else {
            tvLuggage.text = bl.luggageNumber.toString()
        }

        //set pick up
        val pickupInfo = bl.pickup!!
        val countdownSeconds = viewModel!!.countdownSeconds
        pickupInfo.addressDetails?.let {
            val firstLine = pickupInfo.shortAddress(countdownSeconds)
            tvPickup.text = firstLine
            val secondLine = pickupInfo.subAddress(countdownSeconds)
            tvPickupSub.text = secondLine
        } ?: run {
            tvPickupSub.hide()
            tvPickup.text = pickupInfo.address
        }
        // Intercity circles show the orders 1-based, e.g. pickUpOrder 0 shows "1"; both orders
        // must be non-null.
        if (bl.isIntercity) {
            imvPick.background = activity?.let { contextSafe ->
                ViewUtils.getDrawable(contextSafe, R.drawable.circle_pickup)
            }
            imvPick.text =
                (bl.pickUpOrder!! + 1).toString()

            imvDes.background = activity?.let { contextSafe ->
                ViewUtils.getDrawable(contextSafe, R.drawable.circle_destination)
            }
            imvDes.text = (bl.dropOffOrder!! + 1).toString()
        }

        //set drop off
        bl.destination?.let { dropOffInfo ->
            if (dropOffInfo.address.isNullOrEmpty()) {
                //no drop off address
            } else {
                //show drop off info
                tvDestinationInfo.show()
                dropOffInfo.addressDetails?.let {
                    val firstLine = dropOffInfo.shortAddress(countdownSeconds)
                    tvDestinationInfo.text = firstLine
                    val secondLine = dropOffInfo.subAddress(countdownSeconds)
                    if (secondLine.isNullOrEmpty()) {
                        //no second line
                    } else {
                        tvDestinationSub.show()
                        tvDestinationSub.text = secondLine
                    }
                } ?: run {
                    tvDestinationSub.hide()
                    tvDestinationInfo.text = dropOffInfo.address
                }

                //set extra destination
                bl.extraDestination?.let { extraDestinationList ->
                    if (extraDestinationList.isNotEmpty()) {
                        //show extra des info
                        tvExDestinationInfo.show()
                        imvExDes.show()
                        val extraDestinationInfo = extraDestinationList[0]
                        extraDestinationInfo.addressDetails?.let {
                            val firstLine = extraDestinationInfo.shortAddress(
                                countdownSeconds
                            )
                            tvExDestinationInfo.text = firstLine
                            val secondLine = extraDestinationInfo.subAddress(
                                countdownSeconds
                            )
                            tvExDestinationSub.text = secondLine
                        } ?: run {
                            tvExDestinationSub.hide()
                            tvExDestinationInfo.text = extraDestinationInfo.address
                        }
                        imvDes.background = activity?.let { contextSafe ->
                            ViewUtils.getDrawable(
                                contextSafe,
                                R.drawable.circle_destination
                            )
                        }
                        //set icon as 2
                        imvDes.text = "2"
                    }
                }
            }
        }

        //set fee
        val totalFee: Double? = when {
            bl.isDelivery -> bl.fare ?: .0
            bl.isIntercity -> bl.fare ?: .0
            hasLocation -> bl.totalWithoutPromo
            else -> bl.fare ?: .0
        }
        val isFounderFund = bl.isFounderFund
        val isAssigned = viewModel!!.hasCompletedBook(bl.vehicleType)
        val hideEta = bl.isHideEta
        // A founder-fund booking always shows its fare. Otherwise the fee shows when
        // hasCompletedBook is true for the vehicle type and the ETA is not hidden, or when the
        // booking is intercity.
        when {
            isFounderFund -> {
                //show founder fund
                tvFare.text =
                    CurrencyFormatter.format(bl.currencyISO, bl.fare ?: .0)
                tvFare.show()
            }
            (isAssigned && !hideEta) || bl.isIntercity -> {
                tvFare.text =
                    CurrencyFormatter.format(bl.currencyISO, totalFee ?: .0)
                tvFare.show()
            }
            else -> {
                tvFare.hide()
            }
        }

        //set payment method
        when (bl.status) {
            0, 3, 17 -> {
                if (viewModel!!.isOffline) {
                    tvPaymentMethod.hide()
                } else {
                    updatePaymentTag(bl)
                }
            }
            else -> {
                updatePaymentTag(bl)
            }
        }

        //set promocode
        if (bl.promoValue.isNullOrEmpty()) {
            tvPromo.hide()
        } else {
            tvPromo.show()
            if (isFounderFund) {
                tvPromo.text =
                    getString(R.string.founder_fund)
            }
        }

        //check show payment info
        if (tvFare.visibility == View.GONE && tvPaymentMethod.visibility == View.GONE && tvPromo.visibility == View.GONE) {
            viewPaymentInfo.hide()
        }

        //get passenger avatar
        if (!bl.psgAvatar.isNullOrEmpty()) {
            // The avatar url is built by prefixing psgAvatar with the view model's getDriverPhone
            // value. The callback checks imvAvatar for null because the view may be gone when the
            // image arrives.
            Glide.with(activity)
                .load(viewModel!!.getDriverPhone() + bl.psgAvatar)
                .asBitmap()
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap?,
                        glideAnimation: GlideAnimation<in Bitmap>?
                    ) {
                        if (resource == null) return
                        val updateIcon = imvAvatar ?: return
                        updateIcon.setImageBitmap(resource)
                    }
                })
        }

        //update delivery info - tvFare = fareTotal
        bl.deliveryInfo?.let { delivery ->
            ll_info_personal.show()
            if (bl.isFoodOrMart) {
                //food or mart
                delivery.merchants?.let { merchant ->
                    if (merchant.firstOrNull() != null) {
                        hideViewOrder()
                        val amount = bl.etaFare?.itemValue ?: .0
                        tvOrderItem.text =
                            getString(
                                R.string.order_items,
                                delivery.itemsCount.toString()
                            )

                        tvViewOrder.setOnWrapClick {
                            startActivity(
                                PackageInfoActivity.createIntent(
                                    requireContext(),
                                    bl,
                                    0,
                                    isFood = true
                                )
                            )
                        }

                        //for item value
                        viewItemValue.show()
                        val isPreferred = merchant.firstOrNull()?.isPreferred
                        // The goods value is shown as to pay unless the first merchant is
                        // preferred and the payment is online; then the value hides and the title
                        // says no need to pay.
                        if (isPreferred != true) {
                            tvItemValue.text =
                                CurrencyFormatter.format(bl.currencyISO, amount)
                            tvItemValueTitle.text =
                                getString(R.string.need_to_pay)
                        } else {
                            if (bl.isOfflinePayment()) {
                                tvItemValue.text =
                                    CurrencyFormatter.format(bl.currencyISO, amount)
                                tvItemValueTitle.text =
                                    getString(R.string.need_to_pay)
                            } else {
                                tvItemValue.hide()
                                tvItemValueTitle.text =
                                    getString(R.string.no_need_to_pay)
                            }
                        }
                        tvItemValue.setTextColor(Color.parseColor("#CAEDC9"))
                        imvDetailItemValue.hide()
                    }
                }
            } else {
                hideOrderViews()
                //for cod/cop
                if (delivery.cashOnDelivery) {
                    //COD
                    viewItemValue.show()
                    tvItemValue.text = delivery.totalAmountCOD
                    tvItemValue.setTextColor(Color.parseColor("#CAEDC9"))
                    tvDeliveryType.show()
                    tvDeliveryType.text =
                        tvDeliveryType.context.getString(R.string.cod)
                    tvDeliveryType.background = ViewUtils.getDrawable(
                        tvDeliveryType.context,
                        R.drawable.bg_tag_cod
                    )
                    val recipient = delivery.recipients?.firstOrNull()
                    val menuId = recipient?.menuData?.menuId
                    observeItemValue(menuId, bl.currencyISO)
                }
                if (delivery.cashOnPickUp) {
                    //COP
                    viewItemValue.show()
                    tvItemValue.text = delivery.totalAmountCOP
                    tvItemValue.setTextColor(Color.parseColor("#5AC8FA"))
                    tvDeliveryType.show()
                    tvDeliveryType.text =
                        tvDeliveryType.context.getString(R.string.cop)
                    tvDeliveryType.background = ViewUtils.getDrawable(
                        tvDeliveryType.context,
                        R.drawable.bg_tag_cop
                    )
                    val merchant = delivery.merchants?.firstOrNull()
                    val menuId = merchant?.menuData?.menuId
                    observeItemValue(menuId, bl.currencyISO)
                }
            }

            //hide passenger info in case of the booking has delivery
            viewPaxInfo.hide()
            // Statuses 3 and 17 show the total for all recipients; other statuses show this page's
            // recipient fare. A null result leaves tvFare as set above.
            var receipt: String? =
                if (bl.status == 3 || bl.status == 17) {
                    formatTotalFare(bl)
                } else {
                    formatRecipientFare(bl, recipient?.order)
                }
            if (receipt != null) {
                tvFare.show()
                tvFare.text = receipt
            }
        } ?: run {
            hideOrderViews()
        }
        // Gross-earning bookings hide the fare last, overriding every branch above.
        if (bl.isShowGrossEarning()) {
            tvFare.hide()
        }

        //update chauffeur stops
        if (bl.isChauffeur) {
            ll_location.removeAllViews()
            cst_location.hide()
            val locationItems = bl.listLocationItems(true)
            locationItems.addLocationItems(ll_location, false, countdownSeconds) {
                startActivity(BookLocationActivity.newIntent(requireContext(), bl))
            }
        }
    }

    fun showMessage(message: String?) {
        activity?.let { act ->
            act.displayMessage(message) { this@BookingDetailFragment.currentBook() }
        }
    }

    /**
     * The duration is in minutes: the booking's countdownDuration or else the shift's, times
     * 60000, minus elapsedMillis. E.g. 5 minutes with 120000 ms used gives 180000 ms; a result of
     * zero or less finishes at once. Each 10 ms tick updates elapsedMillis so onDestroyView can
     * save the progress.
     */
    private fun startCountdown(c: Book) {
        val countdown = c.countdownDuration
        val milliseconds = countdown?.toLong() ?: (viewModel!!.shiftInfo?.countdownDuration ?: 0L)
        countDownTimer?.cancel()
        val totalMillis = milliseconds * 60000
        val countdownMillis = totalMillis - elapsedMillis
        countDownTimer = object : CountDownTimer(countdownMillis, 10L) {
            override fun onTick(millisUntilFinished: Long) {
                elapsedMillis = totalMillis - millisUntilFinished
                val time = DateUtils.formatDuration(millisUntilFinished)
                val runSheet = c.tripId.isNullOrEmpty()
                // Without a trip id the time shows in tv_time, and on finish it gives way to the
                // no-show icon. With a trip id, btn_arriving stays disabled and shows the time,
                // then on finish it is enabled again and the booking is redrawn.
                if (runSheet) {
                    view?.findViewById<TextView?>(ViewIds.tv_time)?.setText(time)
                } else {
                    view?.findViewById<TextView?>(ViewIds.btn_arriving)?.setEnabled(false)
                    view?.findViewById<TextView?>(ViewIds.btn_arriving)?.setText(time)
                    view?.findViewById<TextView?>(ViewIds.btn_arriving)?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_no_show_2, 0, 0)
                }
            }

            override fun onFinish() {
                val isRunsheet = c.tripId.isNullOrEmpty()
                if (isRunsheet) {
                    view?.findViewById<TextView?>(ViewIds.tv_time)?.let { v -> v.hideView() }
                    view?.findViewById<ImageButton?>(ViewIds.imv_no_show)?.let { v -> v.showView() }
                } else {
                    view?.findViewById<TextView?>(ViewIds.btn_arriving)?.setEnabled(true)
                    refreshBook()
                }
            }
        }.start()
    }

    /**
     * Shuttle bookings: a selected pickup point is always sent as a pickup; when none is selected,
     * the selected drop-off is sent. Nothing is sent when neither exists.
     */
    private fun checkLocation(location: Location) {
        val bl = currentBook() ?: return
        val getLocation = bl.puPoints?.let { PointUtils.selectPickupPoint(it) }
        if (getLocation != null) {
            this.updateBookStatus(bl, location, getLocation, true)
            return
        }
        val dropOff = bl.doPoints?.let { PointUtils.selectDropOffPoint(it) }
        if (dropOff != null) {
            viewModel!!.callChauffeurDropOff(bl, location, dropOff)
        }
    }

    /**
     * The chronometer base is the current elapsed realtime minus the time since createdTime, so it
     * counts up from creation. E.g. a booking created 90 s ago starts at 1:30. The view must be a
     * Chronometer, or the cast throws.
     */
    private fun startDurationTimer(bl: Book) {
        val milliseconds = DateUtils.parseDate(bl.createdTime ?: "").time
        val now = System.currentTimeMillis()
        val current = SystemClock.elapsedRealtime() - (now - milliseconds)
        (view?.findViewById<View>(ViewIds.tv_st_duration) as Chronometer).setBase(current)
        (view?.findViewById<View>(ViewIds.tv_st_duration) as Chronometer).start()
    }

    /**
     * Status 3 redraws in place and -2 redraws the current booking. 4, 5 and 9 all end in
     * openBookList. A null or any other code goes to openBookDetails, which redraws transport
     * bookings and opens the list for the rest.
     */
    private fun handleStatus(integer: Int?) {
        if (integer != null && integer == 3) {
            this.refreshBook()
        } else if (integer != null && integer == 4) {
            reloadBook()
        } else if (integer != null && integer == 5) {
            this@BookingDetailFragment.reloadBook()
        } else if (integer != null && integer == 9) {
            this.refreshBookDetail()
        } else if (integer != null && integer == -2) {
            val bl = currentBook() ?: return
            renderBooking(bl)
        } else {
            this.openBookDetails()
        }
    }

    /**
     * The first tick comes after 300 ms and then one every 60 s on the computation scheduler;
     * errors are swallowed, so a failure stops the stream silently. The old subscription is
     * disposed first so only one poller runs.
     */
    private fun startPolling() {
        disposeLocationSubscription()
        mapHelper = Observable.interval(300, 60000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .subscribe(Consumer<Long> { this@BookingDetailFragment.loadRouteOnLocation() }, Consumer<Throwable> { })
    }

    /**
     * Fills the newer detail views, then calls bindBooking for the older ones and sets up the
     * action buttons. Active service names (each must have a name) are joined with commas into the
     * services rows, which open the services dialog when tapped.
     */
    private fun bindBook(book: Booking) {
        val services = book.services

        val serviceNames = if (services.isNullOrEmpty())
            emptyList<String>()
        else services
            .filter { it.active }
            .map { it.name!! }

        if (serviceNames.isNotEmpty()) {
            view?.findViewById<TextView>(R.id.tvAdditionalNew)?.show()
            view?.findViewById<TextView>(R.id.tvAdditional)?.show()
            view?.findViewById<android.widget.TextView>(R.id.tv_label_st_additional)?.show()
            view?.findViewById<android.widget.TextView>(R.id.tv_st_additional)?.show()
            view?.findViewById<TextView>(R.id.tvAdditionalNew)?.text =
                TextUtils.join(", ", serviceNames)
            view?.findViewById<TextView>(R.id.tvAdditional)?.text =
                TextUtils.join(", ", serviceNames)
            view?.findViewById<android.widget.TextView>(R.id.tv_st_additional)?.text =
                TextUtils.join(", ", serviceNames)
        } else {
            view?.findViewById<TextView>(R.id.tvAdditionalNew)?.hide()
            view?.findViewById<TextView>(R.id.tvAdditional)?.hide()
            view?.findViewById<android.widget.TextView>(R.id.tv_label_st_additional)?.hide()
            view?.findViewById<android.widget.TextView>(R.id.tv_st_additional)?.hide()
        }

        requireView().findViewById<TextView>(R.id.tvAdditionalNew).onClick {
            showAddServicesDialog(services, book.currencyISO)
        }

        requireView().findViewById<TextView>(R.id.tvAdditional).onClick {
            showAddServicesDialog(services, book.currencyISO)
        }

        // Transport bookings move the pax and luggage counts to one bottom label, shown only when
        // both counts exist.
        if (book.isTransport) {
            requireView().findViewById<View>(R.id.tv_psg_name).hide()
            requireView().findViewById<View>(R.id.tv_pax_number).hide()
            requireView().findViewById<View>(R.id.tv_pax_luggage).hide()

            if (book.paxNumber != null && book.luggageNumber != null) {
                requireView().findViewById<TextView>(R.id.tv_pax_luggage_bottom).show()
                requireView().findViewById<TextView>(R.id.tv_pax_luggage_bottom).text =
                    getString(
                        R.string.pax_luggage_number,
                        book.paxNumber?.toString(),
                        book.luggageNumber?.toString(),
                    )
            }
        }

        val name =
            if (book.psgName.isNullOrEmpty())
                getString(R.string.no_name)
            else
                book.psgName
        requireView().findViewById<android.widget.TextView>(R.id.tv_psg_name).text = name

        if (book.paxNumber == null) {
            requireView().findViewById<View>(R.id.tv_pax_number).hide()
        } else {
            requireView().findViewById<TextView>(R.id.tv_pax_number).text =
                book.paxNumber.toString()
        }

        if (book.luggageNumber == null) {
            requireView().findViewById<View>(R.id.tv_pax_luggage).hide()
        } else {
            requireView().findViewById<TextView>(R.id.tv_pax_luggage).text =
                book.luggageNumber.toString()
        }

        if (book.superHelper) {
            // show instructions
            val instructions = book.instructions

            if (instructions != null) {
                requireView().findViewById<TextView>(R.id.tvNoteNew).show()
                requireView().findViewById<TextView>(R.id.tvNoteNew).hint =
                    getString(R.string.items_to_get)
                requireView().findViewById<TextView>(R.id.tvNoteNew).text =
                    instructions.content
                requireView().findViewById<TextView>(R.id.tvNoteNew)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_detail,
                        0
                    )
                requireView().findViewById<TextView>(R.id.tvNoteNew).onClick {
                    startActivity(
                        NoteActivity.createIntent(
                            requireActivity(),
                            instructions
                        )
                    )
                }
            }
        } else {
            // show note
            if (
                !book.note.isNullOrEmpty() &&
                !book.isFoodOrMart
            ) {
                requireView().findViewById<TextView>(R.id.tvNoteNew).text = book.note
                requireView().findViewById<TextView>(R.id.tvNoteNew).show()

                requireView().findViewById<TextView>(R.id.tvNoteNew).onTextClick {
                    activity?.let {
                        it.showDialog(
                            R.string.note,
                            book.note!!,
                        )
                    }
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvNoteNew).hide()
            }
        }

        // on top
        val hasCompleted = viewModel!!.hasCompletedBook(book.vehicleType)

        // Same fare choice as bindBooking: the fare for delivery and intercity, totalWithoutPromo
        // when hasLocation is set, else the fare, with null counted as 0.
        val totalFare = if (book.isDelivery) {
            book.fare ?: 0.0
        } else if (book.isIntercity) {
            book.fare ?: 0.0
        } else if (hasLocation) {
            book.totalWithoutPromo
        } else {
            book.fare ?: 0.0
        }

        val typeRate = book.typeRate
        // The fare is hidden only when all three hold: a 0.0 fare, no destination and a type rate
        // of 0. E.g. fare 0.0, destination null and typeRate 0 give false; any destination gives
        // true.
        val showFare =
            totalFare != 0.0 || book.destination != null || typeRate == null || typeRate != 0

        val founderFund = book.isFounderFund

        if (book.promoValue.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tv_promo_on_top).hide()
        } else {
            requireView().findViewById<TextView>(R.id.tv_promo_on_top).show()

            if (founderFund) {
                requireView().findViewById<View>(R.id.imvDetailFounderFund).show()
                requireView().findViewById<TextView>(R.id.tv_promo_on_top)
                    .setText(getString(R.string.founder_fund))

                // If founder visible, click to view info
                requireView().findViewById<View>(R.id.imvDetailFounderFund).onClick {
                    if (!noteText.isNullOrEmpty()) {
                        val uri = Uri.parse("com.example.app.founder:")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                }
            }
        }

        // Has promo, founder
        if (founderFund) {
            requireView().findViewById<TextView>(R.id.tv_eta_fare_on_top).text =
                CurrencyFormatter.format(book.currencyISO, book.fare ?: 0.0)
            requireView().findViewById<TextView>(R.id.tv_eta_fare_on_top).show()
        } else if ((hasCompleted && showFare) || book.isIntercity) {
            requireView().findViewById<TextView>(R.id.tv_eta_fare_on_top).text =
                CurrencyFormatter.format(book.currencyISO, totalFare ?: 0.0)
            requireView().findViewById<TextView>(R.id.tv_eta_fare_on_top).show()
        } else {
            requireView().findViewById<TextView>(R.id.tv_eta_fare_on_top).hide()
        }

        // fleetId and vehicleType must be non-null here; ExtraDestinationObserver gets the vehicle
        // info for this booking.
        viewModel?.loadVehicleInfo(
            book.fleetId!!,
            book.vehicleType!!,
            book.corporateId ?: ""
        )?.observe(viewLifecycleOwner, ExtraDestinationObserver(book, this))

        observePendingOrders()

        if (book.deliveryInfo?.cashOnPickUp == true) {
            requireView().findViewById<android.widget.TextView>(R.id.tv_delivery_type).show()
            requireView().findViewById<android.widget.TextView>(R.id.tv_delivery_type).text =
                requireView().findViewById<android.widget.TextView>(R.id.tv_delivery_type).context.getString(R.string.cop)
            requireView().findViewById<android.widget.TextView>(R.id.tv_delivery_type).background =
                requireView().findViewById<android.widget.TextView>(R.id.tv_delivery_type).context.let { ViewUtils.getDrawableCompat(it, R.drawable.bg_tag_cop) }
        }

        if (book.isFoodOrMart) {
            requireView().findViewById<View>(R.id.vItemToGet).hide()
            requireView().findViewById<View>(R.id.tvItemToGet).hide()
        } else if (book.deliveryInfo?.isShopForYou == true) {
            requireView().findViewById<View>(R.id.vItemToGet).show()
            requireView().findViewById<View>(R.id.tvItemToGet).show()
        }

        if (flagActive) {
            requestCurrentLocation()
        }

        // hide voice + video for airline booking
        if (!viewModel!!.isSoundOn && !book.isShowVoip(viewModel!!.isVoipAvailable) || book.isAirline) {
            requireView().findViewById<View>(R.id.btn_call).hide()
        }

        bindBooking(book)

        // With payments enabled the slide button is used; otherwise the plain button.
        // onViewCreated routes both to onArrivedClicked.
        if (viewModel!!.isPaymentEnabled) {
            requireView().findViewById<View>(R.id.btn_arrived2).hide()
            requireView().findViewById<View>(R.id.btn_arrived).show()
        } else {
            requireView().findViewById<View>(R.id.btn_arrived2).show()
            requireView().findViewById<View>(R.id.btn_arrived).hide()
        }
    }

    /**
     * Open detail of a booking
     *
     * If it's a transport booking: render its details inside this screen
     * Otherwise: open the list of bookings
     */
    private fun openBookDetails() {
        val book = currentBook() ?: return

        if (book.isTransport) {
            renderBooking(book)
        } else {
            openBookList(bookId)
        }
    }

    /**
     * Food and mart orders, and a null response, leave the list unchanged. Otherwise the list is
     * rebuilt and only items with valid data get a view.
     */
    private fun showPackageInfo(currentBook: Book, menuDetail: MenuDetailResponse?) {
        if (menuDetail == null) return
        if (currentBook.isFoodOrMart) {
            return
        }
        view?.findViewById<LinearLayout>(ViewIds.viewPackageInfo)!!.removeAllViews()
        val menuItems = menuDetail.data
        menuItems?.forEach { menuItem ->
            if (menuItem.validData) {
                val packageItemViewFactory = PackageItemViewFactory.create(menuItem, requireActivity())
                view?.findViewById<LinearLayout>(ViewIds.viewPackageInfo)!!.addView(packageItemViewFactory.view)
            }
        }
    }

    private fun openCamera() {
        //check permission
        idList = ArrayList()
        if (AppUtils.shouldRequestPermission(requireContext(), Manifest.permission.CAMERA)) {
            idList!!.add(Manifest.permission.CAMERA)
        }
        if (AppUtils.shouldRequestPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            idList!!.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        // The capture starts only when no permissions were collected above. Otherwise they are
        // requested with code 1221, whose grant opens the camera.
        if (idList!!.isNotEmpty()) {
            val permisistions = idList!!.toTypedArray()
            requestPermissions(permisistions, 1221)
        } else {
            val intent = Intent()
            try {
                // The image file comes from CropActivity's helpers; if that fails, photoUri keeps
                // its earlier value, which may be the uri of a previous capture.
                photoUri = CropActivity.Companion().let { it.getUriForFile(requireContext(), it.createImageFile(requireContext(), null)) }
            } catch (e: Throwable) {
                // the capture still starts, without an output uri
            }
            // The write-uri grant lets the camera app write to photoUri. Request code 3 brings the
            // result back to onActivityResult, which starts cropping.
            intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            intent.action = MediaStore.ACTION_IMAGE_CAPTURE
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(intent, 3)
        }
    }

    /**
     * Initiates the map at the driver's current location
     */
    private fun showMapAtLocation() {
        requestLocation {
            val lat = it?.latitude
            val lng = it?.longitude
            var currentLocation: LatLng? = null
            if (lat != null && lng != null) {
                currentLocation = LatLng(lat, lng)
            }

            if (!isAdded) return@requestLocation
            view?.findViewById<QUpMap>(ViewIds.map)!!.initMap(childFragmentManager, viewModel!!.isOffline, currentLocation, MapPaddingCallback(this), true)
        }
    }

    /**
     * open book list to show a list of bookings
     */
    private fun openBookList(tripId: String?) {
        val activity = activity ?: return
        val merchantOrder = recipient?.order

        startActivity(BooksActivity.createIntent(activity, tripId, order = merchantOrder))
    }

    /**
     * Redraws the map around the driver: it moves the camera and the driver marker, removes the
     * old stop markers, picks the next point and its icon by status, adds the markers for the
     * other stops, and fits the camera to them when the next point is far enough.
     */
    private fun showRouteMarkers(driverLatLng: LatLng) {
        val book = currentBook() ?: return
        //first, mark the driver marker
        view?.findViewById<QUpMap>(ViewIds.map)!!.moveTo(driverLatLng, false)
        // also returns the existing marker, so a new driver marker is created only when none
        // exists yet.
        driverMarker?.also {
            it.setPosition(driverLatLng.latitude, driverLatLng.longitude)
        } ?: run {
            driverMarker = addDriverMarker(1, R.drawable.ic_driver, driverLatLng)
        }
        val builder = LatLngBounds.Builder()

        // The old markers are removed and the references cleared, so the rebuilt ones below never
        // sit beside stale ones.
        actionQueue?.forEach {
            it.remove()
        }

        bookingMarker?.remove()
        callback?.remove()
        cancelAction?.remove()

        bookingMarker = null
        callback = null
        cancelAction = null

        //fill the booking marker
        var currentPoint: RoutePoint? = book.puPoints?.let { PointUtils.currentPickUpPoint(it) }
        var nextLocation: LatLng? = null
        var bookingLatLng: LatLng? = null
        var markerBitmap: Bitmap? = null

        // The last argument is whether a current pickup point exists; the first item's index
        // numbers the shuttle icons.
        val shuttleLocation = book.listShuttleLocationItems(requireContext(), true, currentPoint != null).firstOrNull()

        when (book.status) {
            // Status 4 without chauffeur and with extra destinations: the destination marker is
            // numbered 2, and the first extra destination gets marker 1 until it is dropped, its
            // point joining the bounds. Other bookings pick an icon by kind. Chauffeur and shuttle
            // aim at the current pickup point or else the current drop-off point instead of the
            // destination.
            4 -> {
                val extraDestinations = book.extraDestination

                if (!book.isChauffeur && extraDestinations != null && extraDestinations.isNotEmpty()) {
                    markerBitmap = loadIconBitmap(R.drawable.ic_marker_red_number, 2)

                    if (extraDestinations[0].isDropped != true) {
                        val callBackLatLng = extraDestinations[0].latLng
                        callback = addBitmapMarker(loadIconBitmap(R.drawable.ic_marker_red_number, 1), callBackLatLng)
                        bookingLatLng = callBackLatLng
                    }
                } else {
                    markerBitmap = if (book.isIntercity)
                        loadIconBitmap(R.drawable.ic_marker_red_number, position)
                    else {
                        when {
                            book.isCarHailing -> loadIconBitmap(R.drawable.ic_drop_street_hailing)
                            book.isShuttle -> {
                                val shIndex = shuttleLocation?.index ?: 0
                                if (currentPoint != null)
                                    loadIconBitmap(R.drawable.ic_marker_green_sl, shIndex + 1)
                                else
                                    loadIconBitmap(R.drawable.ic_marker_red_number_sl, shIndex + 1)
                            }
                            else -> {
                                if (currentPoint != null)
                                    loadIconBitmap(R.drawable.ic_marker_primary)
                                else
                                    loadIconBitmap(R.drawable.ic_marker_red)
                            }
                        }
                    }
                }
                nextLocation = book.destination?.latLng

                //get current Drop Point
                if (book.isChauffeur || book.isShuttle) {
                    currentPoint = currentPoint ?: book.doPoints?.let { PointUtils.currentDropOffPoint(it) }

                    nextLocation = currentPoint?.address?.latLng
                }
            }
            // Statuses 3 and 17 aim at the pickup, chosen the same way as in showNavigationDialog;
            // an address missing here leaves nextLocation null, and then no marker is drawn.
            3, 17 -> {
                markerBitmap = if (book.isIntercity) {
                    loadIconBitmap(R.drawable.ic_marker_green, position)
                } else if (book.isShuttle) {
                    val shIndex = shuttleLocation?.index ?: 0
                    loadIconBitmap(R.drawable.ic_marker_green_sl, shIndex + 1)
                } else {
                    loadIconBitmap(R.drawable.ic_marker_primary)
                }

                val deliveryInfo = book.deliveryInfo
                if (book.isChauffeur || book.isShuttle) {
                    //get current Pick up Point
                    currentPoint = book.puPoints?.let { PointUtils.currentPickUpPoint(it) }
                    val point = currentPoint?.address?.latLng
                    if (point != null) {
                        nextLocation = point
                    }
                } else if (deliveryInfo != null) {
                    if (deliveryInfo.isShopForYou) {
                        if (deliveryInfo.cashOnPickUp) {
                            val address = deliveryInfo.pickup?.address
                            if (address != null) {
                                nextLocation = address.latLng
                            }
                        } else {
                            val address = deliveryInfo.merchants?.firstOrNull()?.address
                            if (address != null) {
                                nextLocation = address.latLng
                            }
                        }
                    } else {
                        val address = deliveryInfo.pickup?.address
                        if (address != null) {
                            nextLocation = address.latLng
                        }
                    }
                } else {
                    val pickup = book.pickup
                    if (pickup != null) {
                        nextLocation = pickup.latLng
                    }

                }
            }
            // Status 14 with more than one recipient draws the others in blue and numbers this one
            // with position; with a single recipient a plain red marker is used. The target is the
            // recipient whose order matches this page.
            14 -> {
                val deliveryInfo = book.deliveryInfo
                val customer = deliveryInfo?.recipients?.firstOrNull { recipient -> recipient.order == this.recipient?.order }
                if ((book.deliveryInfo?.recipients?.size ?: 0) > 1) {
                    includeDeliveryRecipients(book, builder)
                    markerBitmap = loadIconBitmap(R.drawable.ic_marker_red_number, position)
                } else {
                    markerBitmap = loadIconBitmap(R.drawable.ic_marker_red)
                }
                nextLocation = customer?.address?.latLng
            }
            15 -> {
                val deliveryInfo = book.deliveryInfo
                val merchant = deliveryInfo?.merchants?.firstOrNull()
                markerBitmap = loadIconBitmap(R.drawable.ic_marker_merchant)
                nextLocation = merchant?.address?.latLng
            }
            18 -> {
                val deliveryInfo = book.deliveryInfo
                if (book.isFood) {
                    markerBitmap = loadIconBitmap(R.drawable.ic_marker_food)
                } else if (book.isMart) {
                    markerBitmap = loadIconBitmap(R.drawable.ic_marker_mart)
                } else {
                    markerBitmap = loadIconBitmap(R.drawable.ic_marker_merchant)
                }
                val merchant = deliveryInfo?.merchants?.firstOrNull()
                nextLocation = merchant?.address?.latLng
            }
            else -> {
                //DO NOTHING
            }
        }

        // The shared passenger location is shown in every status except 4.
        if (book.status != 4) {
            showSharedLocation(book)
        }
        if (book.isIntercity) {
            addBookMarkers(builder)
        }
        if (book.isShuttle) {
            drawPickupMarkers(book, builder, shuttleLocation)
        }

        // The booking marker needs both a point and an icon. The bounds take the driver, the next
        // point, any extra destination and the shared location.
        if (nextLocation != null && markerBitmap != null) {
            bookingMarker = addBitmapMarker(markerBitmap, nextLocation)

            builder.include(driverLatLng)
            builder.include(nextLocation)
            if (bookingLatLng != null) {
                builder.include(bookingLatLng)
            }
            if (cancelAction != null) {
                builder.include(LatLng(cancelAction!!.latitude, cancelAction!!.longitude))
            }

            val results = FloatArray(1)
            Location.distanceBetween(driverLatLng.latitude, driverLatLng.longitude, nextLocation.latitude, nextLocation.longitude, results)
            // The camera is fitted to the bounds and zoomed out by half a level only when the next
            // point is more than 200 m away; e.g. at 150 m it stays centred on the driver.
            if (results[0] > 200) {
                view?.findViewById<QUpMap>(ViewIds.map)!!.moveToBounds(builder.build())
                zoomOut()
            }
        }
    }

    /**
     * An inactive or missing shift hides the no-show icon or returns. An active shift without a
     * countdown shows the icon at once (no trip id) or the no-show label on btn_arriving (with a
     * trip id); with a countdown the timer runs first and shows in tv_time or on btn_arriving.
     */
    private fun updateNoShowView(book: Book) {
        val shiftInfo = viewModel!!.shiftInfo ?: return
        if (shiftInfo.isActive) {
            if (!shiftInfo.applyCountDown) {
                if (book.tripId.isNullOrEmpty()) {
                    ViewUtils.show(view?.findViewById(ViewIds.imv_no_show)!!)
                } else {
                    updateHelpButton(true)
                    showNoShowButton()
                }
            } else {
                if (book.tripId.isNullOrEmpty()) {
                    view?.findViewById<TextView>(ViewIds.tv_time)?.let { ViewUtils.show(it) }
                } else {
                    updateHelpButton(true)
                    showNoShowButton()
                }
                startCountdown(book)
            }
        } else {
            ViewUtils.hide(view?.findViewById(ViewIds.imv_no_show)!!)
        }
    }

    /**
     * Finishes the host activity after starting the main screen, so back does not return to this
     * booking.
     */
    private fun goToMain() {
        val activity = activity ?: return
        val intent = MainActivity.createIntent(activity, false)
        activity.startActivity(intent)
        activity.finish()
    }
    /**
     * Status events for other bookings are ignored. Message events carry either text, shown as a
     * message, or an Int code passed to setStatusCode.
     */
    fun observeViewModel() {
        viewModel!!.apply {
            getBookStatusEvent().observe(viewLifecycleOwner){
                val eventBookId = it?.first
                if (eventBookId == this@BookingDetailFragment.bookId)
                    handleStatus(it.second)
            }
            getMessageEvent().observe(viewLifecycleOwner) {
                if (it is String) {
                    showMessage(it)
                } else if (it is Int) {
                    setStatusCode(it)
                }
            }
        }
    }

    /**
     * The arrow turns to 180 while the list is open and back to 0 when it is closed.
     */
    fun toggleTravellers() {
        if (ll_travellers.visibility == View.VISIBLE) {
            imv_travellers.rotate(0f)
            ll_travellers.hide()
        } else {
            imv_travellers.rotate(180f)
            ll_travellers.show()
        }
    }

    /**
     * Hides the notes row and its label when the point has no notes; the text is set in both
     * cases.
     */
    fun updateNotes(routePoint: RoutePoint?) {
        if (routePoint?.notes.isNullOrEmpty()) {
            v2.hide()
            shuttle_tv_notes.hide()
            tv_notes_label.hide()
        } else {
            v2.show()
            shuttle_tv_notes.show()
            tv_notes_label.show()
        }
        shuttle_tv_notes.text = routePoint?.notes
    }

    /**
     * Only appends rows; callers must clear ll_travellers first, as showStreetHailingBook does.
     */
    fun updatePassengers(routePoint: RoutePoint?) {
        if (routePoint?.passengers.isNullOrEmpty()) {
            ll_travellers.hide()
            tv_travellers.hide()
            imv_travellers.hide()
        } else {
            ll_travellers.show()
            tv_travellers.show()
            imv_travellers.show()
            routePoint?.passengers?.forEach { passenger ->
                ll_travellers.addPhoneView(passenger)
            }
        }
    }

    /**
     * geo holds longitude at index 0 and latitude at index 1. A timed-out share gets the grey dot,
     * otherwise blue. The view model's clearBookState runs for this booking before the marker is
     * added.
     */
    fun showSharedLocation(book: Book) {
        if (book.isShareLocation) {
            val geo = book.geo ?: return
            val resource = if (book.isShareTimeout) R.drawable.ic_greydot else R.drawable.ic_bluedot
            viewModel!!.clearBookState(bookId)
            cancelAction = addDriverMarker(2, resource, LatLng(geo[1], geo[0]))
        }
    }

    /**
     * Runs after the new destination is resolved. When bookingMarker is missing, a new one is
     * added for statuses 4 and 3; other statuses have no icon and get none.
     */
    fun onLocationChanged(address: Address) {
        showDestinationAddress(address)
        val geo = address.geo ?: return
        val book: Book = currentBook() ?: return
        val markerBitmap: Bitmap? = when(book.status) {
            4 -> {
                val extraDestination = book.extraDestination
                if (extraDestination.isNullOrEmpty()) {
                   loadIconBitmap(R.drawable.ic_marker_red)
                } else {
                   loadIconBitmap(R.drawable.ic_marker_red_number, 2)
                }
            }
            3 -> loadIconBitmap(R.drawable.ic_marker_primary)
            else -> null
        }

        // southwest holds the new destination point, taking latitude from geo[1] and longitude
        // from geo[0].
        val southwest = LatLng(geo[1], geo[0])
        bookingMarker?.setPosition(geo[1], geo[0]) ?: run {
            markerBitmap?.apply {
                bookingMarker = addBitmapMarker(this, southwest)
            }
        }
        requestLocation { location ->
            location?:return@requestLocation
            if (isAdded){
                val driverLocation = LatLng(location.latitude, location.longitude)
                val latLngBounds = LatLngBounds.Builder()
                book.extraDestination?.apply {
                    if (this.isNotEmpty()) {
                        latLngBounds.include(this[0].latLng)
                    }
                }
                latLngBounds.include(driverLocation)
                latLngBounds.include(southwest)
                val result = FloatArray(1)
                Location.distanceBetween(driverLocation.latitude, driverLocation.longitude, southwest.latitude, southwest.longitude, result)
                // Only refit the map when the driver is more than 200 m from the destination
                if (result[0] > 200f) {
                    requireView().findViewById<QUpMap>(ViewIds.map).moveToBounds(latLngBounds.build())
                }
            }
        }
    }

    /**
     * Nothing happens until the driver marker exists; after that, the marker is animated to the
     * new position.
     */
    fun animateCamera(lng: LatLng) {
        val marker = driverMarker?.getMarker() ?: return
        val animator = CameraAnimator(marker)
        animator.animate(lng)
    }

    /**
     * Rebuilds the party rows from scratch: the sender pickup uses index 0, every merchant 1 and
     * recipients their index plus 2. With more than one recipient the package list hides; with
     * one, it loads the menu of the first merchant for shop-for-you, or of the first recipient
     * otherwise, and returns early when there is none.
     */
    fun showDeliveryInfo(book: Book) {
        val deliveryInfo = book.deliveryInfo ?: return
        val recipients = deliveryInfo.recipients ?: return
        val passengerSize = recipients.size
        val countdown = viewModel!!.countdownSeconds
        viewPersonalInfo.removeAllViews()

        deliveryInfo.pickup?.address?.run {
            viewPersonalInfo.addView(
                PartyView(
                    requireContext(),
                    deliveryInfo.pickup,
                    0,
                    countdown,
                    passengerSize,
                    true,
                    book.isFoodOrMart
                ) {
                    selectTab(book, it)
                }
            )
        }
        deliveryInfo.merchants?.forEach {
            viewPersonalInfo.addView(
                PartyView(
                    requireContext(),
                    it,
                    1,
                    countdown,
                    passengerSize,
                    true,
                    book.isFoodOrMart,
                    onReceiptClicked = {
                        setRecipientRow(book, 0)
                    },
                    onPhoneClick = {
                        callPhone(it.phone, true)
                    }
                )
            )

        }
        // Recipient rows come after the pickup (0) and merchant (1) rows
        deliveryInfo.recipients?.forEachIndexed { index, it ->
            viewPersonalInfo.addView(
                PartyView(
                    requireContext(),
                    it,
                    index + 2,
                    countdown,
                    passengerSize,
                    true,
                    book.isFoodOrMart,
                    onReceiptClicked = {
                        setRecipientRow(book, index)
                    },
                    onUpdateCart = {
                        refreshBook()
                    }
                ) {
                    selectTab(book, it)
                }
            )
        }

        if (passengerSize > 1) {
            viewPackageInfo.hide()
        } else {
            viewPackageInfo.show()
            val menuData =
                (if (deliveryInfo.isShopForYou) deliveryInfo.merchants?.firstOrNull()?.menuData
                else deliveryInfo.recipients?.firstOrNull()?.menuData) ?: return
            viewModel!!.getMenuPrices(menuData, book.currencyISO ?: "").observe(viewLifecycleOwner) {
                if (it != null) {
                    showPackageInfo(book, it)
                }
            }

        }
    }

    /**
     * Later lookups use the new id, so only the balance note is refreshed here; the rest of the
     * page redraws on its next render.
     */
    @Subscribe
    fun onBookIdReceived(model: BookIdEvent) {
        val bookId = model.bookId?: return
        this.bookId = bookId
        val book = currentBook() ?: return
        updateBalanceNote(book)
    }
    
    fun refreshBook() {
        val book = currentBook() ?: return
        renderBooking(book)
    }

    /**
     * bindBook runs first and the status steps afterwards, because they change the visibility
     * bindBook set; reordering would let the generic setup undo the status-specific choices.
     */
    private fun renderBooking(booking: Book) {
        bindBook(booking)
        requireView().findViewById<TextView>(R.id.tv_book_id).text = bookId

        val addressFormat = viewModel!!.countdownSeconds
        val pickupAddress = booking.pickup!!.shortAddress(addressFormat)
        requireView().findViewById<TextView>(R.id.tvPickUp).text = pickupAddress

        // A destination shows its address, the edit icons follow destinationClickable, and the
        // first extra destination gets its own row.
        booking.destination?.let {
            showDestinationAddress(it)
            if (!destinationClickable) {
                hide(requireView().findViewById<View>(R.id.imvEditDestination))
                hide(requireView().findViewById<View>(R.id.imvEditExDestination))
            } else {
                show(requireView().findViewById<View>(R.id.imvEditDestination))
                show(requireView().findViewById<View>(R.id.imvEditExDestination))
            }
            show(requireView().findViewById<View>(R.id.tvDestination))

            booking.extraDestination?.takeIf { it.isNotEmpty() }?.get(0)?.let { exDes ->
                showExtraDestination(exDes)
            }
        }

        // Delivery bookings hide the destination row and show the party of the current step: the
        // recipient with this page's order in 14, the merchant in 15 and 18, and in 3 and 17 the
        // pickup chosen as in showNavigationDialog. phone is set to that party's number; in status
        // 15, food or mart uses the first recipient's phone.
        booking.deliveryInfo?.let {
            hide(requireView().findViewById<View>(R.id.tvDestination))
            when (booking.status) {
                14 -> {
                    // Update contact phone number
                    val recipient =
                        it.recipients?.firstOrNull { item -> item.order == this.recipient?.order }
                    phone = recipient?.phone

                    val address = recipient?.address
                    // update name and address
                    show(requireView().findViewById<View>(R.id.tv_psg_name))
                    requireView().findViewById<android.widget.TextView>(R.id.tv_psg_name).text = recipient?.name
                    requireView().findViewById<TextView>(R.id.tvPickUp)
                        .text = address?.shortAddress(addressFormat)
                }
                15 -> {
                    // Update contact phone number
                    val merchant = it.merchants?.let { list -> ListUtils.first(list) }

                    val receiver = it.recipients?.let { list -> ListUtils.first(list) }
                    phone = if (booking.isFoodOrMart) {
                        receiver?.phone
                    } else merchant?.phone

                    val address = merchant?.address
                    // update name and address
                    show(requireView().findViewById<View>(R.id.tv_psg_name))
                    requireView().findViewById<android.widget.TextView>(R.id.tv_psg_name).text = merchant?.name
                    requireView().findViewById<TextView>(R.id.tvPickUp)
                        .text = address?.shortAddress(addressFormat)
                }
                3, 17 -> {
                    val pickup = if (it.isShopForYou) {
                        if (it.cashOnPickUp) {
                            it.pickup
                        } else {
                            it.merchants?.let { it1 -> ListUtils.first(it1) }
                        }
                    } else {
                        it.pickup
                    }
                    // Update contact phone number
                    phone = pickup?.phone

                    val address = pickup?.address
                    // update name and address
                    show(requireView().findViewById<View>(R.id.tv_psg_name))
                    requireView().findViewById<android.widget.TextView>(R.id.tv_psg_name).text = pickup?.name
                    requireView().findViewById<TextView>(R.id.tvPickUp)
                        .text = address?.shortAddress(addressFormat)
                }
                18 -> {
                    // Update contact phone number
                    val merchant = it.merchants?.let { list -> ListUtils.first(list) }
                    phone = merchant?.phone

                    val address = merchant?.address
                    // update name and address
                    show(requireView().findViewById<View>(R.id.tv_psg_name))
                    requireView().findViewById<android.widget.TextView>(R.id.tv_psg_name).text = merchant?.name
                    requireView().findViewById<TextView>(R.id.tvPickUp)
                        .text = address?.shortAddress(addressFormat)
                }
            }
        }

        if (booking.isTransport) {
            requireView().findViewById<TextView>(R.id.tvPickUp)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_pick, 0, 0, 0)
            requireView().findViewById<TextView>(R.id.tvDestination)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_des, 0, 0, 0)
            requireView().findViewById<TextView>(R.id.tvExDestination)
                .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_des, 0, 0, 0)
            // update balance note
            updateBalanceNote(booking)
        }

        // Statuses 0, 3 and 17 hide the destination from isBookDelivered when there is no pickup
        // time, and from isBookCancelled otherwise, both keyed by vehicle type.
        when (booking.status) {
            0, 3, 17 -> {
                val hideDestination = if (booking.pickUpTime.isNullOrEmpty()) {
                    viewModel!!.isBookDelivered(booking.vehicleType)
                } else {
                    viewModel!!.isBookCancelled(booking.vehicleType)
                }
                if (hideDestination) {
                    hide(requireView().findViewById<View>(R.id.llDestination))
                    hide(requireView().findViewById<View>(R.id.llExDestination))
                } else
                    show(requireView().findViewById<View>(R.id.llDestination))

                // update payment method on top
                if (viewModel!!.isAutoAccept)
                    hide(requireView().findViewById<View>(R.id.tvPaymentMethodOnTop))
                else
                    updatePaymentTagOnTop(booking)

                // show call button
                if (!booking.isTransport || (viewModel!!.isSoundOn || booking.isShowVoip(viewModel!!.isBusy || !booking.isAirline)))
                    show(requireView().findViewById<View>(R.id.btn_call))
                show(requireView().findViewById<View>(R.id.btn_message))

                updateHelpButton(false)

                // update button and status
                if (booking.status == 17) {
                    updateSosVisibility()
                    updateArrivedButtons(R.string.pick_up)
                    hide(requireView().findViewById<View>(R.id.imv_no_show))
                    hide(requireView().findViewById<View>(R.id.imv_navigation))
                    if (!booking.isDelivery) {
                        // update noShow view
                        updateNoShowView(booking)
                    } else {
                        // show ordered for food or mart
                        if (booking.isFoodOrMart)
                            showOrderFood()

                        if (booking.deliveryInfo?.cashOnPickUp == true) updateArrivedButtons(R.string.collect_cash)
                        else updateArrivedButtons(R.string.collect_goods)

                        // hidden noShow button
                        hide(requireView().findViewById<View>(R.id.imv_no_show))
                        updateHelpButton(true, true)
                    }
                } else {
                    when {
                        // An arriving booking shows help only for an active shift and switches
                        // btn_arriving to no-show; a booking not yet arriving shows arrived or
                        // arrived waiting and may show the face-mask warning or the guide.
                        booking.isArriving -> {
                            // update flag
                            val shiftStatus = viewModel!!.shiftInfo?.isActive
                            updateHelpButton(shiftStatus == true)
                            // show noShow button
                            showNoShowButton()
                        }
                        else -> {
                            if (!booking.isReservation || booking.isDispatchImmediate)
                                showFaceMaskWarning()

                            // update status
                            if (booking.isDelivery) {
                                updateArrivedButtons(R.string.arrived_waiting)
                            } else {
                                // update status
                                updateArrivedButtons(R.string.arrived)
                            }
                            hide(requireView().findViewById<View>(R.id.cst_sos))
                            show(requireView().findViewById<View>(R.id.tvPickUp))
                            show(requireView().findViewById<View>(R.id.imv_navigation))
                            if (booking.isIntercity) {
                                updateHelpButton(true)
                            }

                            if (booking.superHelper && isEnabled) {
                                isEnabled = false
                                showGuideHelper(booking.vehicleType ?: "")
                            }
                        }
                    }
                }

                // Intercity runs last for these statuses and overrides the buttons above: pick up,
                // no destination rows or top fare, and the stop number from position.
                if (booking.isIntercity) {
                    updateSosVisibility()
                    updateArrivedButtons(R.string.pick_up)
                    show(requireView().findViewById<View>(R.id.imv_navigation))
                    hide(requireView().findViewById<View>(R.id.llDestination))
                    hide(requireView().findViewById<View>(R.id.llExDestination))
                    hide(requireView().findViewById<View>(R.id.tv_eta_fare_on_top))
                    hide(requireView().findViewById<View>(R.id.tvPaymentMethodOnTop))
                    invisible(requireView().findViewById<View>(R.id.imvDetailFounderFund))
                    hide(requireView().findViewById<View>(R.id.tv_promo_on_top))
                    show(requireView().findViewById<View>(R.id.tvDropNumber))
                    requireView().findViewById<android.widget.TextView>(R.id.tvDropNumber).text = position.toString()
                }
            }
            // Statuses 5 and 6 show the destination and then leave for the bookings list.
            5, 6 -> {
                show(requireView().findViewById<View>(R.id.llDestination))
                openBookList(bookId)
                updateSosVisibility()
            }
            14 -> {
                updatePaymentTagOnTop(booking)
                show(requireView().findViewById<View>(R.id.imv_navigation))
                updateSosVisibility()
                if ((booking.deliveryInfo?.recipients?.size ?: 0) > 1) {
                    show(requireView().findViewById<View>(R.id.tvDropNumber))
                    requireView().findViewById<android.widget.TextView>(R.id.tvDropNumber).text = position.toString()
                }
                // Status 14 follows this page's recipient row: statusInt 3 waits for arrival, and
                // 17 offers deliver in the drop-off colour; food or mart also relabels call to
                // call customer.
                when (booking.deliveryInfo?.recipients?.firstOrNull { item -> item.order == recipient?.order }?.statusInt) {
                    3 -> {
                        show(requireView().findViewById<View>(R.id.imv_navigation))
                        updateArrivedButtons(R.string.arrived_waiting)
                        if (booking.isFoodOrMart) {
                            updateHelpButton(false, false)
                            hide(requireView().findViewById<View>(R.id.btn_order))
                            show(requireView().findViewById<View>(R.id.btn_message))
                            requireView().findViewById<TextView>(R.id.btn_call)
                                .text = getString(R.string.call_customer)
                        }
                    }
                    17 -> {
                        updateHelpButton(true, true)
                        updateArrivedButtons(R.string.deliver, R.color.drop_off)
                        if (booking.isFoodOrMart) {
                            updateHelpButton(true, true)
                            hide(requireView().findViewById<View>(R.id.btn_order))
                            hide(requireView().findViewById<View>(R.id.btn_message))
                            requireView().findViewById<TextView>(R.id.btn_call)
                                .text = getString(R.string.call_customer)
                        }
                    }
                }

            }
            // Status 15 collects goods; the face-mask warning appears only for non-reservations
            // that are not cash on pick-up.
            15 -> {
                // update payment method on top
                updatePaymentTagOnTop(booking)
                updateSosVisibility()
                updateArrivedButtons(R.string.collect_goods)
                if (!booking.isReservation) {
                    if (booking.deliveryInfo?.cashOnPickUp == false) showFaceMaskWarning()
                }

                if (booking.isFoodOrMart) {
                    show(requireView().findViewById<View>(R.id.imv_navigation))
                    updateHelpButton(false, false)

                    showOrderFood()

                    requireView().findViewById<TextView>(R.id.btn_call)
                        .text = getString(R.string.call_customer)
                } else {
                    updateHelpButton(true, true)
                }

            }
            18 -> {
                updatePaymentTagOnTop(booking)
                updateSosVisibility()
                updateHelpButton(false, false)
                updateArrivedButtons(R.string.arrived_waiting)
                requireView().findViewById<TextView>(R.id.btn_call)
                    .text = getString(R.string.call_merchant)
                hide(requireView().findViewById<View>(R.id.btn_message))
                show(requireView().findViewById<View>(R.id.btn_order))
                show(requireView().findViewById<View>(R.id.imv_navigation))
                if (!booking.isReservation) {
                    if (booking.deliveryInfo?.cashOnPickUp == false) showFaceMaskWarning()
                }
            }
            4 -> {
                hide(requireView().findViewById<View>(R.id.tvNoteNew))
                // A cash intercity booking gets a collect-cash note with the same fare choice as
                // bindBook.
                if (booking.paymentType == 1 && booking.isIntercity) { // show note for intercity booking with cash payment
                    show(requireView().findViewById<View>(R.id.tvNoteNew))
                    val total = if (booking.isDelivery) (booking.fare ?: 0.0)
                    else if (booking.isIntercity) {
                        booking.fare ?: 0.0
                    }
                    else if (hasLocation) booking.totalWithoutPromo else booking.fare ?: 0.0
                    requireView().findViewById<TextView>(R.id.tvNoteNew).text = getString(
                        R.string.collect_cash_money,
                        CurrencyFormatter.format(booking.currencyISO, total ?: 0.0)
                    )
                }

                show(requireView().findViewById<View>(R.id.llDestination))
                updatePaymentTagOnTop(booking)
                updateSosVisibility()
                updateArrivedButtons(R.string.drop_off, R.color.drop_off)
                hide(requireView().findViewById<View>(R.id.tvPickUp))

                // call and msg button if superHelper
                if (booking.superHelper) {
                    show(requireView().findViewById<View>(R.id.btn_call))
                    show(requireView().findViewById<View>(R.id.viewLine))
                    // Only a bookFrom of exactly "CC" hides the message button here, since the
                    // case is compared as it is.
                    if ("CC".equals(booking.bookFrom, false)) {
                        hide(requireView().findViewById<View>(R.id.btn_message))
                    } else {
                        show(requireView().findViewById<View>(R.id.btn_message))
                    }
                } else {
                    hide(requireView().findViewById<View>(R.id.btn_call))
                    hide(requireView().findViewById<View>(R.id.viewLine))
                    hide(requireView().findViewById<View>(R.id.btn_message))
                }

                // update button and status
                hide(requireView().findViewById<View>(R.id.tv_time))
                show(requireView().findViewById<View>(R.id.tvDestination))
                hide(requireView().findViewById<View>(R.id.imv_no_show))
                show(requireView().findViewById<View>(R.id.imv_navigation))
                updateHelpButton(false)

                val exDestination = booking.extraDestination
                // Non-chauffeur bookings with an extra destination number the stop: "2" once the
                // first extra stop is dropped, and that row is hidden; otherwise "1".
                if (!booking.isChauffeur && exDestination != null && exDestination.isNotEmpty()) {
                    show(requireView().findViewById<View>(R.id.tvDropNumber))
                    if (exDestination[0].isDropped == true) {
                        requireView().findViewById<android.widget.TextView>(R.id.tvDropNumber).text = "2"
                        hide(requireView().findViewById<View>(R.id.tvExDestination))
                        pendingTask?.let {
                            it.execute()
                        }
                    } else {
                        requireView().findViewById<android.widget.TextView>(R.id.tvDropNumber).text = "1"
                    }
                } else {
                    hide(requireView().findViewById<View>(R.id.tvDropNumber))
                }

                // The no-show countdown has no use at drop-off, so it is stopped here.
                countDownTimer?.let {
                    it.cancel()
                }
                if (booking.isIntercity) {
                    show(requireView().findViewById<View>(R.id.tvDropNumber))
                    requireView().findViewById<android.widget.TextView>(R.id.tvDropNumber).text =
                        position.toString()
                    hide(requireView().findViewById<View>(R.id.tvPickUp))
                }
            }
        }

        if (booking.isShowCancel) {
            show(requireView().findViewById<View>(R.id.btn_cancel))
        } else {
            hide(requireView().findViewById<View>(R.id.btn_cancel))
        }

        // Recipient pages hide the general blocks, show this recipient's fare (or the total in 3
        // and 17), tag cash on delivery, and show the note and the party rows.
        if (recipient != null) {
            hide(requireView().findViewById<View>(R.id.cst_other))
            hide(requireView().findViewById<View>(R.id.viewAddressInfo))

            val fare = when (booking.status) {
                3, 17 -> formatTotalFare(booking)
                else -> formatRecipientFare(booking, recipient?.order)
            }

            if (fare != null) {
                show(requireView().findViewById<View>(R.id.tv_eta_fare_on_top))
                requireView().findViewById<TextView>(R.id.tv_eta_fare_on_top).text = fare
            }
            if (recipient?.isCOD == true) {
                requireView().findViewById<android.widget.TextView>(R.id.tv_delivery_type).apply {
                    show(this)
                    text = context.getString(R.string.cod)
                    background = ViewUtils.getDrawable(context, R.drawable.bg_tag_cod)
                }
            }
            showRecipientNote(booking, recipient)
            showDeliveryInfo(booking)
        }

        // hide message button for these booking sources unless airline
        if (CollectionUtils.contains(
                arrayOf(
                    "CC",
                    "API",
                    "dmc",
                    "Kiosk",
                    "Web booking",
                    "mDispatcher"
                ),
                booking.bookFrom
            ) && !booking.isAirline
        ) hide(requireView().findViewById<View>(R.id.btn_message))

        // hide fare on top
        if (booking.isShowGrossEarning()) {
            hide(requireView().findViewById<View>(R.id.tv_eta_fare_on_top))
        }

        if (booking.canceled == 1)
            showCanceled()

        if (booking.isCarHailing) {
            showStreetHailing(booking)
        }

        if (booking.isChauffeur) {
            booking.puPoints?.let { points ->
                val item = ListUtils.first(points)
                // A chauffeur booking not yet on board whose first pickup point is at 17 hides
                // navigation and shows the no-show controls.
                if (!booking.isChauffeurPOB && item?.statusInt == 17) {
                    hide(requireView().findViewById<View>(R.id.imv_navigation))
                    updateNoShowView(booking)
                }
            }
            renderLocationTop(booking)
        }

        if (booking.isShuttle) {
            showStreetHailingBook(booking)
        }
    }

    /**
     * ImageUploadObserver gets the upload result for this recipient; position is the slot held in
     * lastPosition.
     */
    private fun uploadFile(file: File, bookId: String, position: Int, recipient: DeliveryInfo.Recipient?) {
        val booksViewModel = viewModel
        booksViewModel!!.uploadPhoto(file, bookId, position, recipient)
            .observe(viewLifecycleOwner, ImageUploadObserver(recipient, this))
    }

    /**
     * After the alert, transport bookings redraw in place and others go to the bookings list; a
     * missing booking leaves the alert without action.
     */
    private fun showBookChanged() {
        activity?.showAlert(R.string.book_detail_changed) {
            val bl = currentBook() ?: return@showAlert
            if (bl.isTransport) {
                refreshBook()
                return@showAlert
            }
            reloadBook()
        }
    }

    /**
     * A null isTracking counts as off, so both SOS entry points are hidden.
     */
    private fun updateSosVisibility() {
        val value = viewModel?.isTracking
        if (value != null && value) {
            requireView().findViewById<View>(R.id.cst_sos).show()
            requireView().findViewById<View>(R.id.btn_st_sos).show()
        } else {
            requireView().findViewById<View>(R.id.cst_sos).hide()
            requireView().findViewById<View>(R.id.btn_st_sos).hide()
        }
    }

    /**
     * Zooms out by half a level; a null zoom level does nothing.
     */
    private fun zoomOut() {
        val zoomLevel = requireView().findViewById<QUpMap>(R.id.map).zoomLevel
        if (zoomLevel != null) {
            try {
                requireView().findViewById<QUpMap>(R.id.map).zoomToLevel(zoomLevel - 0.5f)
            } catch (e: Throwable) {
                // Zoom failures are ignored.
            }
        }
    }

    private fun submitRecipient(bl: Book, location: Location, recipient: DeliveryInfo.Recipient?, recipientId: String) {
        val booksViewModel = viewModel
        booksViewModel!!.callArrived(bl, location, recipient, recipientId)
    }

    /**
     * Street-hailing layout: the top and detail blocks are hidden and the street slide shown; the
     * buttons refresh markers, open SOS and navigation, and the destination label opens the place
     * picker with request code 1331. The pickup must exist.
     */
    @SuppressLint("SetTextI18n")
    private fun showStreetHailing(bl: Book) {
        requireView().findViewById<View>(R.id.cst_top).hide()
        requireView().findViewById<View>(R.id.cst_book_detail).hide()
        requireView().findViewById<View>(R.id.slide_shuttle).hide()
        requireView().findViewById<View>(R.id.slide_street).show()
        requireView().findViewById<View>(R.id.fl_street_hailing).show()
        requireView().findViewById<android.widget.TextView>(R.id.tv_st_book_id).text = "#${bl.bookId}"
        requireView().findViewById<android.widget.TextView>(R.id.tv_st_bt_book_id).text = "#${bl.bookId}"
        requireView().findViewById<android.widget.TextView>(R.id.tv_st_car_type).text = bl.vehicleType
        val currencyISO = bl.currencyISO
        requireView().findViewById<android.widget.TextView>(R.id.tvCurrency).text = currencyISO
        val pickup = bl.pickup
        requireView().findViewById<android.widget.TextView>(R.id.tv_st_pick_up).text = pickup!!.shortAddress(viewModel!!.countdownSeconds)
        requireView().findViewById<View>(R.id.btn_st_location).onClick { refreshList() }
        requireView().findViewById<View>(R.id.btn_st_sos).onClick { showSosDialog() }
        requireView().findViewById<View>(R.id.imv_st_navigation).onClick { showNavigationDialog() }
        requireView().findViewById<View>(R.id.tv_label_destination).onClick {
            val destinationStr = requireView().findViewById<TextView>(R.id.tvDestination).text.toString()
            startActivityForResult(LocationActivity.createIntent(requireContext(), destinationStr), 1331)
        }

        val destination = bl.destination
        if (destination?.address.isNullOrEmpty()) {
            requireView().findViewById<View>(R.id.cst_st_header).hide()
        }

        // The listener removes itself on its first call, so the peek height is set once, from the
        // bottom of the fare section.
        val b = BottomSheetBehavior.from(requireView().findViewById<View>(R.id.ll_slide))
        // Once the fare section is laid out, peek the bottom sheet down to its bottom edge.
        requireView().findViewById<ConstraintLayout>(R.id.cst_st_fare).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                requireView().findViewById<ConstraintLayout>(R.id.cst_st_fare).removeOnLayoutChangeListener(this)
                b.peekHeight = bottom
            }
        })

        // The total and distance start as placeholders; onLocationUpdate2 fills the distance as
        // fixes arrive.
        requireView().findViewById<android.widget.TextView>(R.id.tv_st_total).text = "--"
        requireView().findViewById<android.widget.TextView>(R.id.tv_st_distance).text = "0"
        startDurationTimer(bl)
        val createdDatetime = bl.createdTime
        if (!createdDatetime.isNullOrEmpty()) {
            val timestamp = TimeFormatter.formatTime(createdDatetime, bl.pickup!!.timezone, viewModel!!.isOnline)
            requireView().findViewById<android.widget.TextView>(R.id.tv_st_time).text = timestamp
        }
        val driverId = viewModel!!.driverId
        // The distance label adds the view model's driverId in parentheses.
        requireView().findViewById<android.widget.TextView>(R.id.tv_label_distance).text = "${getString(R.string.distance)} ($driverId)"
        val isActiveJob = viewModel!!.isRouteExist
        if (isActiveJob) {
            requireView().findViewById<View>(R.id.tv_st_total).hide()
            requireView().findViewById<View>(R.id.tvCurrency).hide()
        }
    }

    /**
     * isPickup picks the pick-up call; false sends an arrival for the same point.
     */
    private fun updateBookStatus(bl: Book, location: Location, cl: RoutePoint, isPickup: Boolean) {
        if (isPickup) {
            viewModel!!.callChauffeurPickUp(bl, location, cl)
        } else {
            viewModel!!.callChauffeurArrived(bl, location, cl)
        }
    }

    /**
     * Every valid menu item hides the document button, map and booking panel, shows the order view
     * and appends its row. The first merchant must have menuData, and the currency defaults to
     * "USD" for the menu request.
     */
    @SuppressLint("SetTextI18n")
    private fun showOrderFood() {
        val bl = currentBook()
        if (bl == null) return
        val deliveryInfo = bl.deliveryInfo
        val merchant = deliveryInfo?.merchants?.firstOrNull()
        merchant?.let {
            viewModel!!.getMenuPrices(it.menuData!!, bl.currencyISO ?: "USD").observe(viewLifecycleOwner) { menuDetailResponse ->
                menuDetailResponse?.data?.forEach {
                    if (it.validData) {
                        requireView().findViewById<View>(R.id.btn_document).hide()
                        requireView().findViewById<View>(R.id.map).hide()
                        requireView().findViewById<View>(R.id.cst_book).hide()
                        requireView().findViewById<View>(R.id.viewOrderFood).show()

                        val view = PackageItemViewFactory.create(it, requireActivity())
                        requireView().findViewById<LinearLayout>(R.id.viewDynamicOrder).addView(view.view)
                    }
                }
            }

            requireView().findViewById<android.widget.TextView>(R.id.tvBookIdOrder).text = "#${bookId}"
            requireView().findViewById<android.widget.TextView>(R.id.tvTotalOrder).text = CurrencyFormatter.format(bl.currencyISO ?: "", bl.etaFare?.itemValue ?: 0.0)
        }
    }

    private fun handleDelivery(bl: Book, location: Location) {
        // Without delivery photos, proof of delivery is requested first.
        if (bl.deliveryPhotos.isNullOrEmpty()) {
            // 1234 marks the proof-of-delivery slot, so the photo uploaded after this dialog is
            // stored as that proof.
            lastPosition = 1234
            val proofOfDelivery: String = getString(R.string.book_delivery)
            showTakePhotoSignatureDialog(proofOfDelivery, true)
            return
        }
        viewModel!!.callDeliver(bl, location, recipient)
    }

    /**
     * Asks for confirmation only once a fix is available and the fragment is still attached;
     * SendLocationAction gets the fix when the driver confirms.
     */
    private fun confirmNoShow() {
        requestLocation { location ->
            if (location != null && isAdded) {
                activity?.showConfirm(getString(R.string.confirm_no_show), actionCallback = SendLocationAction(this, location))
            }
        }
    }

    /**
     * With payments enabled the drop-off is sent without asking. Otherwise a non-empty name is
     * placed after a space in the confirmation text, and an empty one adds nothing.
     */
    private fun confirmDropOff(bl: Book, location: Location) {
        if (viewModel!!.isPaymentEnabled) {
            viewModel?.dispatchDrop(bookId, location)
        } else {
            val psgName = bl.psgName
            val name = psgName.let { if (psgName.isNullOrEmpty()) "" else " $it" }
            activity?.showConfirm(getString(R.string.confirm_drop_off, name)) { viewModel?.dispatchDrop(bookId, location) }
        }
    }

    /**
     * Sends the trip id through orderIdText along with the booking id and the fix.
     */
    private fun reportNoShow() {
        requestLocation { location ->
            if (location != null && isAdded) {
                viewModel?.startNoShowCountdown(bookId, orderIdText, location)
            }
        }
    }

    /**
     * A recipient page always takes the recipient path. Otherwise a booking not yet arriving runs
     * its step with senderPick true; status 3 confirms the no-show at once for an active shift
     * without a countdown and reports it otherwise; any other status confirms only when the button
     * shows the no-show label.
     */
    private fun onArrivingClicked() {
        val bl = currentBook()
        if (bl == null) return
        if (recipient != null) {
            handleRecipient()
        } else if (!bl.isArriving) {
            fetchCurrentLocation(true)
        } else if (bl.status == 3) {
            val shiftInfo = viewModel!!.shiftInfo
            if (shiftInfo != null && shiftInfo.isActive && !shiftInfo.applyCountDown) {
                confirmNoShow()
            } else {
                reportNoShow()
            }
        } else if (requireView().findViewById<TextView>(R.id.btn_arriving).text == getString(R.string.noshow)) {
            confirmNoShow()
        }
    }

    /**
     * With payments enabled the pickup is sent directly; otherwise the confirmation names the
     * passenger after a space, or no name when it is empty.
     */
    @Suppress("DEPRECATION")
    private fun confirmPickup(bl: Book, location: Location) {
        if (viewModel!!.isPaymentEnabled) {
            viewModel?.callPickup(bl, location)
        } else {
            val psgName = when {
                bl.psgName.isNullOrEmpty() -> ""
                else -> " " + bl.psgName
            }
            activity?.let {
                val message = getString(R.string.confirm_pick_up, psgName)
                ViewUtils.showConfirm(it, message) {
                    viewModel?.callPickup(bl, location)
                }
            }
        }
    }

    /**
     * Recipient pages for non-food orders, the last booking, or bookings where VoIP is not shown
     * all open messages; the rest start an in-app call to the passenger.
     */
    private fun contactPassenger(isLastBook: Boolean) {
        val bl = currentBook() ?: return

        if (recipient != null && !bl.isFoodOrMart) {
            openMessages()
        } else {
            if (isLastBook || !bl.isShowVoip(viewModel!!.isVoipAvailable)) {
                openMessages()
            } else {
                startVoipCall(bl.voipAccount, psgPhone, bl.psgName, viewModel!!.isSoundOn, bl.bookId)
            }
        }
    }


    /** Call merchant at the merchant (isCallFood) dials the merchant, as its row does; otherwise the passenger is contacted. */
    private fun showCallThirdPartyDialog(isCallFood: Boolean) {
        if (isCallFood) callPhone(currentBook()?.deliveryInfo?.merchants?.firstOrNull()?.phone, true) else contactPassenger(false)
    }

    /**
     * The SMS is sent at once; the call to the command centre waits for a fix and is skipped when
     * none arrives or the fragment has left.
     */
    private fun sendSos() {
        viewModel!!.sendSms(bookId)
        requestLocation { location ->
            if (location != null && isAdded) {
                viewModel?.callSosToCc(location.latitude, location.longitude, bookId)
            }
        }
    }

    /**
     * Recipient pages skip this, so their phone is never replaced from the passenger list.
     */
    private fun observePendingOrders() {
        if (recipient != null) return
        viewModel!!.getPhone().observe(viewLifecycleOwner, Observer {
            it?.let {
                updatePassengerPhone(it)
            }
        })
    }

    private fun openHelpCentre() {
        if (!isAdded) return

        val driverToken = viewModel!!.getDriverToken()
        if (viewModel!!.isDriverVerified) {
            val email = viewModel!!.getDriverEmail()
            val isOnlineTrip = viewModel!!.isOnlineService
            startVoipCall(email, driverToken, getString(R.string.help_centre), isOnlineTrip, null, true)
        } else {
            openMessages()
        }
    }

    /**
     * A fix and an attached fragment are needed; FareTotalObserver gets the route result for the
     * current booking.
     */
    private fun loadRouteOnLocation() {
        requestLocation { location ->
            if (location != null && isAdded) {
                val book = currentBook() ?: return@requestLocation

                viewModel!!.loadBookRoute(book, location)
                        .observe(viewLifecycleOwner, FareTotalObserver(this, book))
            }
        }
    }

    @Suppress("DEPRECATION")
    @Subscribe
    fun onStatusEvent(event: BookStatusEvent) {
        // 1 is ignored, 2 tells the driver that the customer cancelled and then redraws, 3 leaves
        // for the main screen, 4 closes the loading view and shows the overtime dialog, and any
        // other status asks the view model to check the booking again.
        when (event.status) {
            1 -> {} // do nothing
            2 -> activity?.let {
                ViewUtils.showInfo(it, R.string.book_canceled_by_customer) {
                    refreshBook()
                }
            }

            3 -> goToMain()
            4 -> {
                ViewUtils.dismissLoading()
                showOvertimeCancelDialog()
            }
            else -> viewModel!!.checkBookStatus(bookId)
        }
    }


    /**
     * Any result other than RESULT_OK is ignored, so a cancelled capture leaves photoUri as it
     * was. Codes 4 and 1236 upload the file named by the "file" extra, 3 crops the captured photo,
     * and 1331 resolves the picked destination.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            4, 1236 -> {
                if (data != null && data.hasExtra("file")) {
                    val path = data.getStringExtra("file")!!
                    val file = File(path)

                    uploadFile(file, bookId, lastPosition, recipient)
                }
            }

            3 -> {
                photoUri?.let {
                    openCropActivity(it)
                }
            }

            1331 -> {
                data ?: return
                // The extra must be an Address. The cast throws otherwise.
                val zs = data.getSerializableExtra("key_destination") as Address
                // A resolved place moves the destination and its marker; null shows the
                // change-destination error.
                viewModel?.resolvePlace(zs, bookId)
                        ?.observe(viewLifecycleOwner, Observer {
                            if (it != null) {
                                onLocationChanged(it)
                            } else {
                                showChangeDestinationError()
                            }
                        })
            }
        }

    }


    /**
     * The elapsed time is saved before the timer is cancelled, so a rebuilt view resumes the
     * countdown from there.
     */
    override fun onDestroyView() {
        viewModel?.setCountdownTime(bookId, elapsedMillis)
        countDownTimer?.cancel()
        super.onDestroyView()
    }

    /**
     * Polling stops and the map is suspended while paused; onResume resumes the map and restarts
     * polling when needed.
     */
    override fun onPause() {
        disposeLocationSubscription()
        (view?.findViewById<QUpMap>(ViewIds.map))!!.suspendMap()
        super.onPause()
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first result is checked. A grant reruns the flow that asked: 103 the location
        // lookup, 1221 the camera. Denials do nothing, and super is called only for granted
        // results with other codes.
        if (permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                103 -> observeCurrentLocation()

                1221 -> openCamera()

                else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Each resume redraws the booking, and car-hailing bookings without a route start polling for
     * it.
     */
    override fun onResume() {
        super.onResume()
        (view?.findViewById<QUpMap>(ViewIds.map))!!.resumeMap()
        refreshBook()

        val bl = currentBook() ?: return

        if (bl.isCarHailing && !viewModel!!.isRouteExist) {
            startPolling()
        }

    }

    /**
     * These keys match the literal names read back in onViewCreated, so a recreated page restores
     * the same booking, recipient and position.
     */
    override fun onSaveInstanceState(outState: Bundle) {

        outState.putString(BOOK_ID, bookId)
        outState.putString(TRIP_ID, tripId)
        outState.putString(PSG_PHONE, psgPhone)
        outState.putInt(POSITION, position)
        outState.putSerializable(RECIPIENT, recipient)

        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The saved state is used before the arguments, so a recreated page keeps its last bookId
        // rather than the one it was opened with. A missing bookId throws on the non-null
        // assertion.
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("bookId")!!
            tripId = savedInstanceState.getString("tripId")
            psgPhone = savedInstanceState.getString("psgPhone")
            position = savedInstanceState.getInt("position")
            recipient = savedInstanceState.getSerializable("recipient") as DeliveryInfo.Recipient?
        } else {
            bookId = arguments?.getString("bookId")!!
            tripId = arguments?.getString("tripId")
            position = arguments?.getInt("position") ?: 0
            recipient = arguments?.getSerializable("recipient") as DeliveryInfo.Recipient?
        }

        hasLocation = viewModel!!.isLocation
        bookStatus = viewModel?.getDriverName()
        if (bookStatus != null && bookStatus!!.isEmpty())
            bookStatus = viewModel?.getDriverCurrency()

        // Restoring elapsedMillis before any render lets the first startCountdown carry on from
        // the saved progress.
        elapsedMillis = viewModel!!.getBookStartTime(bookId)
        vehicle = viewModel!!.getDriverVehicle()

        val viewModel = viewModel!!

        viewModel.getMessageResIdEvent().observe(viewLifecycleOwner) {
            activity?.show(it)
        }

        // A delivery event leads to a reload only when both the booking id and this page's
        // recipient order match.
        viewModel.getDeliveryEvent().observe(viewLifecycleOwner) { (deliveryBookId, recipientOrder) ->
            if (bookId == deliveryBookId && recipientOrder == recipient?.order) {
                reloadBook()
            }
        }

        // A null list clears the contacts and hides recyclerView; otherwise the same list is
        // refilled, which the SOS dialog's adapter reads.
        viewModel.contacts().observe(viewLifecycleOwner) {
            if (it != null) {
                contacts.clear()
                contacts.addAll(it)
            } else {
                contacts.clear()
                recyclerView?.gone()
            }
        }

        val behavior = BottomSheetBehavior.from(cst_slide)
        ctlAdditionInfo.click {
            // The three taps share one toggle: a hideable or collapsed sheet expands, and any
            // other state collapses.
            behavior.state = if (behavior.isHideable || behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                BottomSheetBehavior.STATE_EXPANDED
            } else {
                BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        vItemToGet.click {
            behavior.state = if (behavior.isHideable || behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                BottomSheetBehavior.STATE_EXPANDED
            } else {
                BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        tvItemToGet.click {
            behavior.state = if (behavior.isHideable || behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                BottomSheetBehavior.STATE_EXPANDED
            } else {
                BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        btn_call.click {
            val bookInfo = currentBook() ?: return@click

            // Food or mart in status 18 dials the first merchant; everything else contacts the
            // passenger.
            val isCallFood = bookInfo.isFoodOrMart && bookInfo.status == 18
            showCallThirdPartyDialog(isCallFood)
        }

        btn_message.click {
            openMessages()
        }

        btn_order.click {
            val bookInfo = currentBook() ?: return@click

            startActivity(
                PackageInfoActivity.createIntent(
                    requireContext(),
                    bookInfo,
                    0,
                    true
                )
            )
        }

        btn_arrived2.click {
            onArrivedClicked()
        }

        btn_arrived.onSlideCompleteListener = object : SlideToActView.OnSlideCompleteListener {
            override fun onSlideComplete(view: SlideToActView) {
                // The slider is reset after the action so it can be slid again for the next step.
                onArrivedClicked()
                btn_arrived.resetSlider()
            }
        }

        btn_location.click {
            requestCurrentLocation()
        }

        btn_cancel.click {
            confirmCancel()
        }

        imv_no_show.click {
            confirmNoShow()
        }

        imv_navigation.click {
            showNavigationDialog()
        }

        btn_arriving.click {
            onArrivingClicked()
        }

        cst_sos.click {
            showSosDialog()
        }

        tv_sos.click {
            showSosDialog()
        }

        imv_sos.click {
            showSosDialog()
        }

        // 1331: request code for picking a destination
        tvDestination.click {
            val address = tvDestination.text.toString()
            startActivityForResult(LocationActivity.createIntent(requireContext(), address), 1331)
        }

        imvEditDestination.click {
            val address = tvDestination.text.toString()
            startActivityForResult(LocationActivity.createIntent(requireContext(), address), 1331)
        }

        // Brought to the front so the bottom sheet draws above the map and other views.
        cst_slide.bringToFront()

        observeViewModel()

        // Sets the SOS dialog as btn_st_sos's click; showStreetHailing and showStreetHailingBook
        // later set the same action on that button.
        setRefreshCallback { showSosDialog() }

        // A launch from a push message asks the view model to check the status with reload,
        // instead of drawing the cached booking.
        if (requireActivity().intent.getBooleanExtra("isFCM", false)) {
            viewModel!!.checkBookStatus(bookId, reload = true)
        } else {
            val book = currentBook() ?: return

            // The tooltip shows only when the booking asks for it and cash is enabled; it is
            // anchored to the up arrow.
            if (book.showToolTip() && viewModel!!.isCashEnabled()) {
                Tooltip.Builder(requireContext()).apply {
                    anchorView(imvUp)
                    text(getString(R.string.show_more))
                    contentView(R.layout.tooltip)
                    gravity(48)
                    backgroundColor(Color.parseColor("#5891D8"))
                    animated(true)
                    margin(0f)
                    transparentOverlay(true)
                    build().show()
                }
            }

            renderBooking(book)

            // The document buttons are shown and open DocumentsActivity only when the view model's
            // isAutoAssignAllow is true.
            if (viewModel!!.isAutoAssignAllow) {
                btn_document.visible()
                btn_st_document.visible()

                btn_document.click {
                    startActivity(Intent(context, DocumentsActivity::class.java))
                }

                btn_st_document.click {
                    startActivity(Intent(context, DocumentsActivity::class.java))
                }
            } else {
                btn_document.gone()
                btn_st_document.gone()
            }
        }
    }

    /**
     * A booking with a pickup time always gets the standard text; otherwise a pricingType other
     * than 1 with cancelWOD set gets the alternative text. requestCountdown runs only if the
     * fragment is still attached when the driver confirms.
     */
    fun confirmCancel() {
        val book = currentBook() ?: return

        val message = when {
            book.pickUpTime != null -> getString(R.string.confirm_cancel_booking)
            book.pricingType != 1 && viewModel!!.cancelWOD -> getString(R.string.confirm_cancel_booking_wod)
            else -> getString(R.string.confirm_cancel_booking)
        }

        activity?.showCancelConfirmDialog(message) {
            if (isAdded) {
                viewModel?.requestCountdown(bookId, book.pricingType)
            }
        }
    }

    /**
     * Request code 1001 is used, but onActivityResult handles no result for it.
     */
    private fun openMessages() {
        val intent = MessagesActivity.createIntent(requireContext(), bookId)
        startActivityForResult(intent, 1001)
    }

    private fun disposeLocationSubscription() {
        mapHelper?.takeIf { !it.isDisposed }?.dispose()
    }

    private fun refreshBookDetail() {
        openBookList(bookId)
    }

    /**
     * The fix is used only while the fragment is attached; isArriving becomes senderPick in
     * handleLocationUpdate.
     */
    private fun fetchCurrentLocation(isArriving: Boolean) {
        requestLocation { location ->
            location?.takeIf { isAdded }?.let { loc ->
                handleLocationUpdate(loc, isArriving)
            }
        }
    }

    /**
     * Only events for this booking while it is in status 3 are handled; a null status also
     * returns. updateStatus -2 and -1 show the message and then go to the main screen, 1 redraws
     * with the new booking, and 3 offers to continue the ride or call.
     */
    @Subscribe
    fun onBookEvent(event: BookEvent) {
        val book = event.book

        if (book.bookId != bookId || getStatus() != 3) return

        hideLoading()

        when (book.updateStatus) {
            -2, -1 -> activity?.showMessageDialog(book.msg) { goToMain() }

            1 -> {
                renderBooking(book)
                if (book.msg.isNotEmpty()) {
                    activity?.showMessageDialog(book.msg)
                }
            }

            3 -> {
                hideLoading()
                activity?.showOvertimeDialog(
                    message = book.msg,
                    options = DialogOptions(positiveButton = R.string.continue_ride, negativeButton = R.string.call),
                    onContinue = { this@BookingDetailFragment.refreshBook() },
                    onCancel = { this@BookingDetailFragment.contactPassenger(false) }
                )
            }
        }
    }

    /**
     * Ignored unless flagActive is set. The driver marker is created on the first fix and animated
     * after that.
     */
    @Subscribe
    fun onLocationUpdate2(location: Location) {
        if (!flagActive) return

        val book = currentBook() ?: return
        val target = LatLng(location.latitude, location.longitude)

        if (driverMarker == null) {
            driverMarker = addDriverMarker(1, R.drawable.ic_driver, target)
        }

        animateCamera(target)

        // Car hailing adds the distance from the last fix; the first fix, or a sum over 1000,
        // resets it and restarts polling. E.g. 600 then 500 gives 1100, so polling restarts and
        // the sum goes back to 0. The distance label comes from the view model's tracking info,
        // not from this sum.
        if (book.isCarHailing) {
            val prev = lastLocation
            lastLocation = location

            prev?.let { distanceKm += it.distanceTo(location) }

            if (prev == null || distanceKm > 1000.0) {
                distanceKm = 0.0
                startPolling()
            }

            val trackingInfo = viewModel!!.getTrackingInfo(bookId)
            val distance = DialogUtils.formatDistance(trackingInfo.distance, viewModel!!.driverId)
            view!!.findViewById<android.widget.TextView>(R.id.tv_st_distance).text = distance
        }
    }

    fun currentBook(): Book? {
        // A missing book, or a null viewModel, navigates to the main screen and returns null, so
        // every caller just returns.
        return viewModel?.findBook(bookId) ?: null.also { goToMain() }
    }

    /**
     * Ignored for other bookings. When sharing stops the marker is removed; a missing marker is
     * created only when flagActive is set; otherwise the icon follows the timeout and the marker
     * is animated to the new geo point.
     */
    @Subscribe
    fun onShareLocationUpdate(response: ShareLocationResponse) {
        if (response.bookId != bookId) return
        val book = currentBook() ?: return

        when {
            !book.isShareLocation -> {
                cancelAction?.remove()
                cancelAction = null
            }

            cancelAction == null -> {
                if (flagActive) showSharedLocation(book)
            }

            else -> {
                val geo = book.geo ?: return
                val iconId = if (book.isShareTimeout) R.drawable.ic_greydot else R.drawable.ic_bluedot
                cancelAction!!.setIconResId(iconId)
                CameraAnimator(cancelAction!!.payload!!).animate(LatLng(geo[1], geo[0]))
            }
        }
    }

    /**
     * collectGoodsBuyer gets this page's recipient once the driver confirms.
     */
    private fun confirmCollectCash(book: Book, location: Location) {
        activity?.showConfirmDialog(R.string.confirm_collect_cash) {
            viewModel?.collectGoodsBuyer(book, location, recipient)
        }
    }

    fun reloadBook() {
        openBookList(bookId)
    }

    /**
     * photos is the party label ("sender" or "merchant") passed on to collectGoods.
     */
    private fun checkPhotosBeforeDelivery(
        book: Book,
        location: Location,
        photos: String,
    ) {
        if (book.goodPhotos.isNullOrEmpty()) {
            // With no goods photos, collection is not sent. lastPosition is set to cancelPosition
            // and the driver is asked for a photo (the photo-only proof dialog), of the receipt
            // when the order is shop-for-you.
            lastPosition = cancelPosition
            val message = if (book.deliveryInfo?.isShopForYou == true) {
                getString(R.string.take_photo_receipt)
            } else {
                getString(R.string.take_photo_goods)
            }
            showTakePhotoSignatureDialog(message, false)
        } else {
            viewModel!!.collectGoods(book, location, recipient, photos)
        }
    }

    /**
     * onArrivingClicked compares the button text with this label, so the text must stay the noshow
     * string.
     */
    private fun showNoShowButton() {
        view?.findViewById<TextView>(R.id.btn_arriving)?.apply {
            setText(R.string.noshow)
            setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_no_show_2, 0, 0)
        }
    }

    private fun showOvertimeCancelDialog() {
        activity?.showOvertimeDialog(
            message = R.string.book_canceled_overtime,
            options = DialogOptions(positiveButton = R.string.continue_ride, negativeButton = R.string.call),
            onContinue = { this@BookingDetailFragment.refreshBook() },
            onCancel = { this@BookingDetailFragment.contactPassenger(false) }
        )
    }

    /**
     * Other recipients get blue markers numbered by their raw order, e.g. order 2 draws "2";
     * recipients without coordinates are skipped. This page's own recipient gets its marker from
     * showRouteMarkers.
     */
    private fun includeDeliveryRecipients(book: Book, builder: LatLngBounds.Builder) {
        // if has multiple drop-off stops, show all stops on map
        if (book.deliveryInfo?.size ?: 0 > 1) {
            actionQueue = ArrayList()
            book.deliveryInfo?.recipients?.forEach { recipient ->
                if (recipient.order != this.recipient?.order) {
                    val latLng = recipient.address?.latLng ?: return@forEach
                    val icon = loadIconBitmap(R.drawable.ic_marker_blue, recipient.order)
                    actionQueue?.add(addMarker(icon, latLng))
                    builder.include(latLng)
                }
            }
        }
    }

    /**
     * The icon is centred on the point; type 1 marks the driver and type 2 the shared location.
     * The view must exist, because the marker data comes from the map view.
     */
    private fun addDriverMarker(type: Int, @DrawableRes iconResId: Int, position: LatLng): MapMarker<Any> {
        return MapMarker.MapMarkerBuilder<Any>().apply {
            setIconResId(iconResId)
            setAnchorU(0.5f)
            setAnchorV(0.5f)
            setType(type)
            setLatitude(position.latitude)
            setLongitude(position.longitude)
        }.build().apply {
            markerData = view!!.findViewById<QUpMap>(R.id.map).getMarkerData(this)
        }
    }

    /**
     * The three destination texts are kept the same. A null address collapses the row's top margin
     * and weight, and a non-empty address shows the street-hailing header.
     */
    private fun showDestinationAddress(zs: Address?) {
        val destination = zs?.shortAddress(viewModel!!.countdownSeconds)
        view!!.findViewById<TextView>(R.id.tvDestination).text = destination
        view!!.findViewById<TextView>(R.id.tv_st_destination).text = destination
        view!!.findViewById<android.widget.TextView>(R.id.tv_st_bt_destination).text = destination

        val params = view!!.findViewById<TextView>(R.id.tvDestination).layoutParams
        (params as LinearLayout.LayoutParams).apply {
            if (zs == null) {
                topMargin = 0
                weight = 0f
            } else {
                topMargin = resources.getDimension(R.dimen.pad_8).toInt()
                weight = 1f
            }
        }
        view!!.findViewById<TextView>(R.id.tvDestination)
            .layoutParams = params
        if (!zs?.address.isNullOrEmpty()) {
            showView(view!!.findViewById(R.id.cst_st_header))
        }
    }

    /**
     * Type 3 marks stop markers, unlike the driver (1) and shared-location (2) types used by
     * addDriverMarker.
     */
    private fun addBitmapMarker(bitmap: Bitmap, position: LatLng): MapMarker<Any> {
        return MapMarker.MapMarkerBuilder<Any>().apply {
            setBitmap(bitmap)
            setLatitude(position.latitude)
            setLongitude(position.longitude)
            setType(3)
        }.build().apply {
            markerData = view!!.findViewById<QUpMap>(R.id.map).getMarkerData(this)
        }
    }

    /**
     * The click flags and the edit icon follow destinationClickable; the label gets the edit
     * drawable only when editing is allowed.
     */
    private fun updateDestinationEditable() {
        view!!.findViewById<TextView>(R.id.tvDestination).isClickable = destinationClickable
        view!!.findViewById<TextView>(R.id.tv_label_destination).isClickable = destinationClickable

        val icon = if (destinationClickable) {
            showView(view!!.findViewById(R.id.imvEditDestination))
            R.drawable.ic_edit_white
        } else {
            hideView(view!!.findViewById(R.id.imvEditDestination))
            0
        }
        view!!.findViewById<TextView>(R.id.tv_label_destination).setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, 0, icon, 0
        )
    }

    /**
     * Like addBitmapMarker but without a type; used for the numbered markers of other stops.
     */
    private fun addMarker(bitmap: Bitmap, position: LatLng): MapMarker<Any> {
        return MapMarker.MapMarkerBuilder<Any>().apply {
            setBitmap(bitmap)
            setLatitude(position.latitude)
            setLongitude(position.longitude)
        }.build().apply {
            markerData = view!!.findViewById<QUpMap>(R.id.map).getMarkerData(this)
        }
    }

    /**
     * The row always becomes visible, even for a null address, which only collapses its margin and
     * weight.
     */
    private fun showExtraDestination(zs: Address?) {
        showView(view!!.findViewById(R.id.llExDestination))
        view!!.findViewById<TextView>(R.id.tvExDestination).text = zs?.shortAddress(viewModel!!.countdownSeconds)
        view!!.findViewById<TextView>(R.id.tvExDestination).layoutParams.apply {
            (this as LinearLayout.LayoutParams).apply {
                if (zs == null) {
                    topMargin = 0
                    weight = 0f
                } else {
                    topMargin = resources.getDimension(R.dimen.pad_8).toInt()
                    weight = 1f
                }
            }
        }.also { view!!.findViewById<TextView>(R.id.tvExDestination).layoutParams = it }
    }


    // ---- members the parts call ----

    /** The trip id of this page; the no-show requests send it with the booking id. */
    val orderIdText: String?
        get() = tripId

    /** Set once the map has started to move its camera. */
    var isReady = false

    /** Whether the destination may be edited (the fleet allows it for this vehicle type). */
    fun setLoading(clickable: Boolean) {
        destinationClickable = clickable
    }

    /**
     * Applies the value stored by setLoading to the views, so it must run after that call.
     */
    fun finishUpdate() = updateDestinationEditable()

    /** The status of the booking shown, or null when it is gone. */
    private fun getStatus(): Int? = currentBook()?.status

    /** Redraws the route markers around the driver's current position. */
    fun refreshList() {
        // A null fix or a detached fragment does nothing.
        requestLocation { location ->
            if (location == null || !isAdded) return@requestLocation
            showRouteMarkers(LatLng(location.latitude, location.longitude))
        }
    }

    /**
     * Replaces any earlier click listener on btn_st_sos.
     */
    private fun setRefreshCallback(action: () -> Unit) {
        requireView().findViewById<View>(R.id.btn_st_sos).setOnClickListener { action() }
    }

    /** The main action button: runs the step of the booking's status at the current position. */
    private fun onArrivedClicked() = fetchCurrentLocation(false)

    /** A recipient page acts at the current position as the sender's pick. */
    private fun handleRecipient() {
        requestLocation { location ->
            if (location == null || !isAdded) return@requestLocation
            handleLocationUpdate(location, true)
        }
    }

    /** A receipt photo for the stop at [index] of this booking. */
    private fun setRecipientRow(book: Book, index: Int) {
        // Taps from rows of another booking are ignored; otherwise the row index becomes the
        // upload slot before the camera opens.
        if (book.bookId != bookId) return
        lastPosition = index
        openCamera()
    }

    /** Opens [url] in a custom tab, or in the browser when [inApp] is false. */
    fun openUrl(url: String, inApp: Boolean = true) {
        try {
            if (inApp) {
                CustomTabsIntent.Builder().setShowTitle(false).build().launchUrl(requireContext(), Uri.parse(url))
            } else {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /** Opens the dialler with [phone]; with [dial] false the call is placed at once when allowed. */
    private fun callPhone(phone: String?, dial: Boolean = true) {
        if (phone.isNullOrEmpty()) return
        val uri = Uri.parse("tel:$phone")
        try {
            startActivity(Intent(if (dial) Intent.ACTION_DIAL else Intent.ACTION_CALL, uri))
        } catch (e: SecurityException) {
            startActivity(Intent(Intent.ACTION_DIAL, uri))
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /** The in-app call screen for an outgoing call to [name]. */
    private fun startVoipCall(
        account: String?,
        phone: String?,
        name: String?,
        withSound: Boolean,
        bookId: String?,
        isHelpCentre: Boolean = false
    ) {
        startActivity(CallActivity.getIntent(requireContext(), Call.State.OutgoingInit, account, name))
    }

    /** A cancelled booking keeps its page but offers no further step. */
    private fun showCanceled() {
        // Both action buttons are disabled after being relabelled canceled, so a slide or tap does
        // nothing.
        updateArrivedButtons(R.string.canceled, R.color.red_4)
        view?.findViewById<View>(R.id.btn_arrived)?.isEnabled = false
        view?.findViewById<View>(R.id.btn_arrived2)?.isEnabled = false
        hide(view?.findViewById(R.id.btn_cancel))
        hide(view?.findViewById(R.id.btn_arriving))
    }


    /** Opens the page of [recipient] in this booking. */
    private fun selectTab(book: Book, recipient: DeliveryInfo.Recipient) {
        val activity = activity ?: return
        startActivity(BooksActivity.createIntent(activity, book.bookId, order = recipient.order))
    }

    /** -1: the drop-off had no location; any other code: the booking is gone here. */
    private fun setStatusCode(code: Int) {
        // Code -1 shows the drop-off location error; any other code leaves for the bookings list.
        if (code == -1) {
            showDropOffError()
        } else {
            reloadBook()
        }
    }

    companion object Factory {
        private const val TRIP_ID = "tripId"
        private const val BOOK_ID = "bookId"
        private const val PSG_PHONE = "psgPhone"
        private const val RECIPIENT = "recipient"
        private const val POSITION = "position"

        /**
         * The argument keys match the ones onViewCreated reads. psgPhone is not passed, so a new
         * page starts without it; a null recipient opens the general page rather than a recipient
         * page.
         */
        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: DeliveryInfo.Recipient?): BookingDetailFragment {
            val fragment = BookingDetailFragment()

            val args = Bundle()
            args.putString(BOOK_ID, bookId)
            args.putString(TRIP_ID, tripId)
            args.putInt(POSITION, position)
            args.putSerializable(RECIPIENT, recipient)

            fragment.arguments = args
            return fragment
        }
    }
}
