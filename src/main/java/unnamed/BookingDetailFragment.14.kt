package unnamed

import android.graphics.Bitmap
import android.location.Location
import android.os.Bundle
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.ralvalix.driver.ui.messages.MessagesActivity
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.ui.TextView
import com.mivitra.mapprovider.map.QUpMap
import com.squareup.otto.Subscribe

@Suppress("DEPRECATION")
class BookingDetailFragment : BaseFragment<BooksViewModel>() {

    private var mapHelper: ow1? = null

    private var distanceKm = 0.0
    private var lastLocation: Location? = null

    private var driverMarker: MapMarker<Any>? = null
    private var cancelAction: MapMarker<Any>? = null
    private var actionQueue: ArrayList<MapMarker<Any>>? = null

    private lateinit var bookId: String

    private var flagActive = false
    private var lastPosition = -1
    private var recipient: DeliveryInfo.Recipient? = null
    private var destinationClickable = false

    override fun getLayoutId(): Int {
        return R.layout.book_detail_frag
    }

    fun confirmCancel() {
        val book = currentBook() ?: return

        // A booking with pickUpTime always gets the standard message. The WOD variant is used only
        // when pricingType is not 1 and cancelWOD is set.
        val message = when {
            book.pickUpTime != null -> getString(R.string.confirm_cancel_booking)
            book.pricingType != 1 && presenter!!.cancelWOD -> getString(R.string.confirm_cancel_booking_wod)
            else -> getString(R.string.confirm_cancel_booking)
        }

        activity?.showCancelConfirmDialog(message) {
            // The dialog can be confirmed after the fragment is detached; the check avoids a
            // request from a detached fragment.
            if (isAdded) {
                presenter?.requestCountdown(bookId, book.pricingType)
            }
        }
    }

    private fun openMessages() {
        val intent = MessagesActivity.createIntent(requireContext(), bookId)
        startActivityForResult(intent, 1001)
    }

    private fun disposeLocationSubscription() {
        // Disposal is skipped when the helper is already disposed.
        mapHelper?.takeIf { !it.isDisposed }?.dispose()
    }

    private fun refreshBookDetail() {
        openBookList(bookId)
    }

    private fun fetchCurrentLocation(isArriving: Boolean) {
        // A null fix, or one arriving after detach, is dropped.
        requestLocation { location ->
            location?.takeIf { isAdded }?.let { loc ->
                updateLocation(loc, isArriving)
            }
        }
    }

    @Subscribe
    fun onBookEvent(event: BookEvent) {
        val book = event.book

        // Events for other bookings, or arriving while getStatus() is not 3, are ignored before
        // the loading indicator is touched.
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
                    onContinue = { this@BookingDetailFragment.clearItems() },
                    onCancel = { this@BookingDetailFragment.cancelBook(bookId) }
                )
            }
        }
    }

    @Subscribe
    fun onLocationUpdate2(location: Location) {
        // Location updates are ignored until flagActive is set.
        if (!flagActive) return

        val book = currentBook() ?: return
        val target = LatLng(location.latitude, location.longitude)

        // The driver marker is created once, on the first fix, and is not moved here.
        if (driverMarker == null) {
            driverMarker = addDriverMarker(1, R.drawable.ic_driver, target)
        }

        animateCamera(target)

        if (book.isCarHailing) {
            val prev = lastLocation
            lastLocation = location

            // Location.distanceTo returns metres, so this total is in metres. Nothing is added on
            // the first fix because there is no previous location.
            prev?.let { distanceKm += it.distanceTo(location) }

            // The first fix after a reset, or more than 1000 accumulated, zeroes the counter and
            // starts polling again. For example, fixes 400, 400 and 300 metres apart reach 1100,
            // which triggers a poll.
            if (prev == null || distanceKm > 1000.0) {
                distanceKm = 0.0
                startPolling()
            }

            val trackingInfo = presenter!!.getTrackingInfo(bookId)
            val distance = DialogUtils.formatDistance(trackingInfo.distance, presenter!!.driverId)
            view!!.findViewById<android.widget.TextView>(R.id.tv_st_distance).text = distance
        }
    }

    private fun currentBook(): Book? {
        // A missing book, or a null presenter, navigates to the main screen and returns null, so
        // every caller just returns.
        return presenter?.findBook(bookId) ?: null.also { goToMain() }
    }

    @Subscribe
    fun onShareLocationUpdate(response: ShareLocationResponse) {
        if (response.bookId != bookId) return
        val book = currentBook() ?: return

        // Branch order matters. Turning sharing off always removes the marker. With no marker yet,
        // one is created only while flagActive. Otherwise the existing marker is recoloured and
        // moved.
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
                // A timed-out share shows a grey dot; an active one shows blue.
                val iconId = if (book.isShareTimeout) R.drawable.ic_greydot else R.drawable.ic_bluedot
                cancelAction!!.setIconResId(iconId)
                // geo is read as [longitude, latitude]: index 1 is passed as latitude and index 0
                // as longitude.
                CameraAnimator(cancelAction!!.payload!!).animate(LatLng(geo[1], geo[0]))
            }
        }
    }

    private fun confirmCollectCash(book: Book, location: Location?) {
        activity?.showConfirmDialog(R.string.confirm_collect_cash) {
            presenter?.collectGoodsBuyer(book, location, recipient)
        }
    }

    private fun reloadBook() {
        openBookList(bookId)
    }

    private val cancelPosition = 1235

    private fun checkPhotosBeforeDelivery(
        book: Book,
        location: Location?,
        photos: String?,
    ) {
        if (book.goodPhotos.isNullOrEmpty()) {
            // With no goods photos, collection is not sent. lastPosition is set to cancelPosition
            // and the driver is asked for a photo, of the receipt when the order is shop-for-you.
            lastPosition = cancelPosition
            val message = if (book.deliveryInfo?.isShopForYou == true) {
                getString(R.string.take_photo_receipt)
            } else {
                getString(R.string.take_photo_goods)
            }
            showMessage(message)
        } else {
            presenter!!.collectGoods(book, location, recipient, photos)
        }
    }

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
            onContinue = { this@BookingDetailFragment.clearItems() },
            onCancel = { this@BookingDetailFragment.cancelBook(bookId) }
        )
    }

    private fun includeDeliveryRecipients(book: Book, builder: LatLngBounds.Builder) {
        // if has multiple drop-off stops, show all stops on map
        if (book.deliveryInfo?.size ?: 0 > 1) {
            // The queue is replaced on every call. The stop matching the current recipient's order
            // is skipped, and so is any recipient without coordinates. A null deliveryInfo counts
            // as size 0, so no markers are added.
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

    private fun addDriverMarker(type: Int, @DrawableRes iconResId: Int, position: LatLng): MapMarker<Any> {
        return MapMarker.MapMarkerBuilder<Any>().apply {
            setIconResId(iconResId)
            // Anchoring at 0.5/0.5 centres the icon on the position.
            setAnchorU(0.5f)
            setAnchorV(0.5f)
            setType(type)
            setLatitude(position.latitude)
            setLongitude(position.longitude)
        }.build().apply {
            markerData = view!!.findViewById<QUpMap>(R.id.map).getMarkerData(this)
        }
    }

    private fun showDestinationAddress(zs: Address?) {
        val destination = zs?.shortAddress(presenter!!.countdownSeconds)
        view!!.findViewById<TextView>(R.id.tvDestination).text = destination
        view!!.findViewById<TextView>(R.id.tv_st_destination).text = destination
        view!!.findViewById<android.widget.TextView>(R.id.tv_st_bt_destination).text = destination

        val params = view!!.findViewById<TextView>(R.id.tvDestination).layoutParams
        (params as LinearLayout.LayoutParams).apply {
            // A null address collapses the row to zero margin and zero weight; otherwise it takes
            // the remaining width below an 8dp margin.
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
        // The header is only ever shown here, never hidden, so it stays visible after the address
        // becomes empty.
        if (!zs?.address.isNullOrEmpty()) {
            showView(view!!.findViewById(R.id.cst_st_header))
        }
    }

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

    private fun addMarker(bitmap: Bitmap, position: LatLng): MapMarker<Any> {
        return MapMarker.MapMarkerBuilder<Any>().apply {
            setBitmap(bitmap)
            setLatitude(position.latitude)
            setLongitude(position.longitude)
        }.build().apply {
            markerData = view!!.findViewById<QUpMap>(R.id.map).getMarkerData(this)
        }
    }

    companion object Factory {
        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: DeliveryInfo.Recipient?): BookingDetailFragment {
            val fragment = BookingDetailFragment()
            // tripId and recipient may be null; recipient travels as a Serializable.
            val bundle = Bundle().apply {
                putString("bookId", bookId)
                putString("tripId", tripId)
                putInt("position", position)
                putSerializable("recipient", recipient)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun showExtraDestination(zs: Address?) {
        showView(view!!.findViewById(R.id.llExDestination))
        view!!.findViewById<TextView>(R.id.tvExDestination).text = zs?.shortAddress(presenter!!.countdownSeconds)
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

}
