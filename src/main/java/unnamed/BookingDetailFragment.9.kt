package unnamed;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mivitra.coastcabdriver.R;
import com.mivitra.mapprovider.map.QUpMap;
import com.squareup.otto.Subscribe;

class BookingDetailFragment : BaseFragment<BooksViewModel>() {

    private var flagActive : Boolean = false
    private var driverMarker : MapMarker<Any>? = null
    private var bookingMarker : MapMarker<Any>? = null
    private var cancelAction : MapMarker<Any>? = null
    private var countDownTimer : CountDownTimer? = null
    private var adapter: b0? = null
    /**
     * Assigned in onBookIdReceived. Reading it before then, as the bookStatusEvent observer does,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var bookId : String

    companion object Factory {
        fun newInstance(
            bookId: String,
            tripId: String?,
            position: Int,
            recipient: DeliveryInfo.Recipient?
        ) : BookingDetailFragment {
            return BookingDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("bookId", bookId)
                    putString("tripId", tripId)
                    putInt("position", position)
                    putSerializable("recipient", recipient)
                }
            }
        }
    }
    fun observeViewModel() {
        vm!!.apply {
            bookStatusEvent.observe(viewLifecycleOwner){
                val eventBookId = it?.first
                // Status events for other bookings are ignored.
                if (eventBookId == this@BookingDetailFragment.bookId)
                    setOrderNumber(it.second)
            }
            messageEvent.observe(viewLifecycleOwner) {
                // messageEvent carries either a trip id as a String or a status code as an Int.
                // Values of any other type are dropped.
                if (it is String) {
                    setTripId(it)
                } else if (it is Int) {
                    setStatusCode(it)
                }
            }
        }
    }

    fun toggleTravellers() {
        if (ll_travellers.visibility == View.VISIBLE) {
            imv_travellers.rotate(0f)
            ll_travellers.hide()
        } else {
            imv_travellers.rotate(180f)
            ll_travellers.show()
        }
    }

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
        // Assigned on both branches, so a null note clears the old text.
        shuttle_tv_notes.text = routePoint?.notes
    }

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

    fun showSharedLocation(book: Book) {
        if (book.isShareLocation) {
            // Geo is also ordered longitude first. If there is no geo, the method returns before
            // any state is cleared.
            val geo = book.geo ?: return
            // A grey dot marks a shared location that has timed out, and a blue dot marks a live
            // one.
            val resource = if (book.isShareTimeout) R.drawable.ic_greydot else R.drawable.ic_bluedot
            vm!!.clearBookState(bookId)
            cancelAction = addDriverMarker(2, resource, LatLng(geo[1], geo[0]))
        }
    }

    fun onLocationChanged(address: Address) {
        showDestinationAddress(address)
        val geo = address.geo ?: return
        val book: Book = currentBook() ?: return
        // Other statuses give no bitmap, so no booking marker is created for them.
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

        // Stored coordinates are ordered longitude first, so index 1 is latitude and index 0 is
        // longitude. This point is the booking's destination, not a bounds corner.
        val southwest = LatLng(geo[1], geo[0])
        // An existing marker is only moved. A new one is created only when none exists and a
        // bitmap was chosen, which happens for status 3 or 4.
        bookingMarker?.setPosition(geo[1], geo[0]) ?: run {
            markerBitmap?.apply {
                bookingMarker = addBitmapMarker(this, southwest)
            }
        }
        getCurrentLocation { location ->
            location?:return@getCurrentLocation
            // The location arrives in a callback, so the fragment may have been detached by then.
            // Without this check, requireView would throw.
            if (isAdded){
                val driverLocation = LatLng(location.latitude, location.longitude)
                val latLngBounds = LatLngBounds.Builder()
                book.extraDestination?.apply {
                    if (this.isNotEmpty()) {
                        // Only the first extra destination is added to the camera bounds.
                        latLngBounds.include(this[0].latLng)
                    }
                }
                latLngBounds.include(driverLocation)
                latLngBounds.include(southwest)
                // distanceBetween writes the distance in metres into result[0].
                val result = FloatArray(1)
                Location.distanceBetween(driverLocation.latitude, driverLocation.longitude, southwest.latitude, southwest.longitude, result)
                // Only refit the map when the driver is more than 200 m from the destination
                if (result[0] > 200f) {
                    requireView().findViewById<QUpMap>(ViewIds.map).moveToBounds(latLngBounds.build())
                }
            }
        }
    }

    fun animateCamera(lng: LatLng) {
        // Without a driver marker there is nothing to animate.
        val marker = driverMarker?.getMarker() ?: return
        val animator = CameraAnimator(marker)
        animator.animate(lng)
    }

    fun showDeliveryInfo(book: Book) {
        val deliveryInfo = book.deliveryInfo ?: return
        val recipients = deliveryInfo.recipients ?: return
        val passengerSize = recipients.size
        // The countdown is read once and shared by every row.
        val countdown = vm!!.getCountdownSeconds()
        // Rows are rebuilt from scratch on each call, so old party views do not pile up.
        viewPersonalInfo.removeAllViews()

        // A pickup row is added only when the pickup has an address.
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
                        callPhone(it, true)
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
                        resetItems()
                    }
                ) {
                    selectTab(book, it)
                }
            )
        }

        // passengerSize is the recipient count. Package details show only for a single recipient,
        // with menu data taken from the first merchant for shop-for-you orders and from the first
        // recipient otherwise.
        if (passengerSize > 1) {
            viewPackageInfo.hide()
        } else {
            viewPackageInfo.show()
            val menuData =
                (if (deliveryInfo.isShopForYou) deliveryInfo.merchants?.get(0)?.menuData else deliveryInfo.recipients?.get(
                    0
                )?.menuData) ?: return
            vm!!.getMenuPrices(menuData, book.currencyISO ?: "").observe(viewLifecycleOwner) {
                // A null price result leaves the item details unchanged.
                if (it != null) {
                    showItemDetail(book, it)
                }
            }

        }
    }

    @Subscribe
    fun onBookIdReceived(model: BookIdEvent) {
        // Events without a bookId are ignored. Otherwise the id is kept even when no matching book
        // is found.
        val bookId = model.bookId?: return
        this.bookId = bookId
        val book = currentBook() ?: return
        updateBalanceNote(book)
    }
    
    fun refreshBook() {
        val book = currentBook() ?: return
        renderBooking(book)
    }
}
