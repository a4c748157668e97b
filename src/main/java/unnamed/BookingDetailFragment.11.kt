package unnamed

import android.annotation.SuppressLint
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.ui.location.LocationActivity
import com.mivitra.coastcabdriver.R
import com.mivitra.coastcabdriver.R.id
import com.mivitra.lib.ui.TextView
import com.mivitra.mapprovider.map.QUpMap
import java.io.File

class BookingDetailFragment : BaseFragment<BooksViewModel>() {

    private var photoUri: Uri? = null
    private var countDownTimer: CountDownTimer? = null
    private lateinit var bookId: String
    internal var recipient: DeliveryInfo.Recipient? = null
    private var lastPosition = -1

    companion object Factory {
        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: DeliveryInfo.Recipient?): BookingDetailFragment {
            return BookingDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("bookId", bookId)
                    putString("tripId", tripId)
                    putInt("position", position)
                    // putSerializable needs Recipient to be Serializable.
                    putSerializable("recipient", recipient)
                }
            }
        }
    }

    private fun uploadFile(file: File?, bookId: String?, position: Int, recipient: DeliveryInfo.Recipient?) {
        val booksViewModel = viewModel
        // Bound to the view lifecycle, so results stop arriving once the view is destroyed.
        booksViewModel!!.uploadPhoto(file, bookId, position, recipient)
            .observe(viewLifecycleOwner, ImageUploadObserver(recipient, this))
    }

    private fun showBookChanged() {
        activity?.showAlert(R.string.book_detail_changed) {
            val bl = getBookingInfo() ?: return@showAlert
            // Transport bookings close the dialog instead of reloading.
            if (bl.isTransport) {
                dismissDialog()
                return@showAlert
            }
            reloadBook(bookId)
        }
    }

    private fun updateSosVisibility() {
        val value = viewModel?.isTrackingEnabled
        // A null tracking flag counts as disabled.
        if (value != null && value) {
            requireView().findViewById<View>(id.cst_sos).show()
            requireView().findViewById<View>(id.btn_st_sos).show()
        } else {
            requireView().findViewById<View>(id.cst_sos).hide()
            requireView().findViewById<View>(id.btn_st_sos).hide()
        }
    }

    private fun zoomOut() {
        val zoomLevel = requireView().findViewById<QUpMap>(id.map).getZoomLevel()
        if (zoomLevel != null) {
            try {
                // Steps out by half a level, e.g. 15.0 becomes 14.5.
                requireView().findViewById<QUpMap>(id.map).zoomToLevel(zoomLevel - 0.5f)
            } catch (e: Throwable) {
                // Zoom failures are ignored.
            }
        }
    }

    private fun submitRecipient(bl: Book, location: Location?, recipient: DeliveryInfo.Recipient?, recipientId: String?) {
        val booksViewModel = viewModel
        booksViewModel!!.sendArrivedChat(bl, location, recipient, recipientId)
    }

    @SuppressLint("SetTextI18n")
    private fun showStreetHailing(bl: Book) {
        requireView().findViewById<View>(id.cst_top).hide()
        requireView().findViewById<View>(id.cst_book_detail).hide()
        requireView().findViewById<View>(id.slide_shuttle).hide()
        requireView().findViewById<View>(id.slide_street).show()
        requireView().findViewById<View>(id.fl_street_hailing).show()
        requireView().findViewById<android.widget.TextView>(id.tv_st_book_id).text = "#${bl.bookId}"
        requireView().findViewById<android.widget.TextView>(id.tv_st_bt_book_id).text = "#${bl.bookId}"
        requireView().findViewById<android.widget.TextView>(id.tv_st_car_type).text = bl.vehicleType
        val currencyISO = bl.currencyISO
        requireView().findViewById<android.widget.TextView>(id.tvCurrency).text = currencyISO
        val pickup = bl.pickup
        // pickup!! throws if the booking has no pickup.
        requireView().findViewById<android.widget.TextView>(id.tv_st_pick_up).text = pickup!!.shortAddress(viewModel!!.countdownSeconds)
        requireView().findViewById<View>(id.btn_st_location).onClick { refreshList() }
        requireView().findViewById<View>(id.btn_st_sos).onClick { updateView() }
        requireView().findViewById<View>(id.imv_st_navigation).onClick { refreshMap() }
        requireView().findViewById<View>(id.tv_label_destination).onClick {
            val destinationStr = requireView().findViewById<TextView>(id.tvDestination).text.toString()
            startActivityForResult(LocationActivity.createIntent(requireContext(), destinationStr), 1331)
        }

        val destination = bl.destination
        // A null destination also hides the header.
        if (destination?.address.isNullOrEmpty()) {
            requireView().findViewById<View>(id.cst_st_header).hide()
        }

        // BottomSheetBehavior.from throws IllegalArgumentException unless ll_slide is a direct
        // child of a CoordinatorLayout with a BottomSheetBehavior.
        val b = BottomSheetBehavior.from(requireView().findViewById<View>(id.ll_slide))
        // Once the fare section is laid out, peek the bottom sheet down to its bottom edge.
        requireView().findViewById<ConstraintLayout>(id.cst_st_fare).addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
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
                // The listener removes itself on its first call, so the peek height is taken from
                // the first layout only and later resizes of the fare section leave it unchanged.
                requireView().findViewById<ConstraintLayout>(id.cst_st_fare).removeOnLayoutChangeListener(this)
                // bottom is measured within the fare section's parent, so the sheet peeks down to
                // that edge.
                b.peekHeight = bottom
            }
        })

        // Placeholders shown until the duration timer updates them.
        requireView().findViewById<android.widget.TextView>(id.tv_st_total).text = "--"
        requireView().findViewById<android.widget.TextView>(id.tv_st_distance).text = "0"
        startDurationTimer(bl)
        val createdDatetime = bl.createdTime
        if (!createdDatetime.isNullOrEmpty()) {
            val timestamp = TimeFormatter.formatTime(createdDatetime, bl.pickup!!.timezone, viewModel!!.isDriverOnline)
            requireView().findViewById<android.widget.TextView>(id.tv_st_time).text = timestamp
        }
        val driverId = viewModel!!.driverId
        // Shown as "<distance label> (<driverId>)".
        requireView().findViewById<android.widget.TextView>(id.tv_label_distance).text = "${getString(R.string.distance)} ($driverId)"
        val isActiveJob = viewModel!!.isRouteActive
        if (isActiveJob) {
            requireView().findViewById<View>(id.tv_st_total).hide()
            requireView().findViewById<View>(id.tvCurrency).hide()
        }
    }

    private fun updateBookStatus(bl: Book?, location: Location?, cl: RoutePoint?, isPickup: Boolean) {
        if (isPickup) {
            viewModel!!.callChauffeurPickUp(bl, location, cl)
        } else {
            viewModel!!.callChauffeurArrived(bl, location, cl)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showOrderFood() {
        val bl = currentBook()
        if (bl == null) return
        val deliveryInfo = bl.deliveryInfo
        val merchant = deliveryInfo?.merchants?.firstOrNull()
        merchant?.let {
            // menuData!! throws when the first merchant has no menu data, and "USD" is sent when
            // the booking has no currency.
            viewModel!!.getMenuPrices(it.menuData!!, bl.currencyISO ?: "USD").observe(viewLifecycleOwner) { menuDetailResponse ->
                menuDetailResponse?.data?.forEach {
                    // Each valid item hides the map and booking views and adds one row; if no item
                    // is valid, the order view stays hidden.
                    if (it.validData) {
                        requireView().findViewById<View>(id.btn_document).hide()
                        requireView().findViewById<View>(id.map).hide()
                        requireView().findViewById<View>(id.cst_book).hide()
                        requireView().findViewById<View>(id.viewOrderFood).show()

                        val view = createPackageItemView(it, requireActivity())
                        requireView().findViewById<LinearLayout>(id.viewDynamicOrder).addView(view.view)
                    }
                }
            }

            // These labels are set at once, before the menu response arrives, and only when a
            // merchant exists.
            requireView().findViewById<android.widget.TextView>(id.tvBookIdOrder).text = "#${bookId}"
            requireView().findViewById<android.widget.TextView>(id.tvTotalOrder).text = CurrencyFormatter.format(bl.currencyISO ?: "", bl.etaFare?.itemValue ?: 0.0)
        }
    }

    private fun handleDelivery(bl: Book, location: Location?) {
        // Without delivery photos, proof of delivery is requested first.
        if (bl.deliveryPhotos.isNullOrEmpty()) {
            lastPosition = 1234
            val proofOfDelivery: String = getString(R.string.book_delivery)
            showSignatureDialog(proofOfDelivery, true)
            return
        }
        viewModel!!.callDeliver(bl, location, recipient)
    }

    private fun confirmNoShow() {
        requestCurrentLocation { location ->
            if (location != null && isAdded) {
                activity?.showConfirm(getString(R.string.confirm_no_show), actionCallback = SendLocationAction(this, location))
            }
        }
    }

    private fun confirmDropOff(bl: Book, location: Location?) {
        // With payment enabled, the drop is sent without asking the driver to confirm.
        if (viewModel!!.isPaymentEnabled) {
            viewModel?.dispatchDrop(bookId, location)
        } else {
            val psgName = bl.psgName
            // Adds a leading space so the name fits the confirm text, e.g. "Ann" becomes " Ann"; a
            // null or empty name adds nothing.
            val name = psgName.let { if (psgName.isNullOrEmpty()) "" else " $it" }
            activity?.showConfirm(getString(R.string.confirm_drop_off, name)) { viewModel?.dispatchDrop(bookId, location) }
        }
    }

    private fun reportNoShow() {
        requestCurrentLocation { location ->
            if (location != null && isAdded) {
                viewModel?.startNoShowCountdown(bookId, orderIdText, location)
            }
        }
    }

    private fun showMessage(message: String?) {
        displayMessage(message)
    }

    private fun onArrivingClicked() {
        val bl = currentBook()
        if (bl == null) return
        // Branch order matters: a pending recipient wins, then the arriving step, then status 3,
        // and only then the no-show label.
        if (recipient != null) {
            handleRecipient()
        } else if (!bl.isArriving) {
            fetchCurrentLocation(isClicked = true)
        } else if (bl.status == 3) {
            val shiftInfo = viewModel!!.shiftInfo
            // Confirms straight away only for an active shift with no countdown; otherwise the
            // no-show countdown starts.
            if (shiftInfo != null && shiftInfo.isActive && !shiftInfo.applyCountDown) {
                confirmNoShow()
            } else {
                reportNoShow()
            }
        } else if (requireView().findViewById<TextView>(id.btn_arriving).text == getString(R.string.noshow)) {
            confirmNoShow()
        }
    }

}
