package unnamed

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.LinearLayout
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.ui.TextView
import com.mivitra.mapprovider.map.QUpMap

class BookingDetailFragment : BaseFragment<BooksViewModel>() {
    private var photoUri: Uri? = null
    private var driverMarker: MapMarker? = null
    private var bookingMarker: MapMarker? = null
    private var callback: MapMarker? = null
    private var cancelAction: MapMarker? = null
    private var actionQueue: ArrayList<MapMarker>? = null
    private lateinit var bookId: String
    private var idList: ArrayList<String>? = null
    /**
     * -1 means no position was given.
     */
    private var position: Int = -1
    private var recipient: Recipient? = null

    companion object {
        /**
         * The keys written here must match those read back from arguments. The recipient must be
         * Serializable.
         */
        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: Recipient?) = BookingDetailFragment().apply {
            arguments = Bundle().also {
                it.putString("bookId", bookId)
                it.putString("tripId", tripId)
                it.putInt("position", position)
                it.putSerializable("recipient", recipient)
            }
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

        // Transport bookings render here; any other kind opens the booking list instead.
        if (book.isTransport) {
            renderBooking(book)
        } else {
            openBookList(bookId)
        }
    }

    private fun showPackageInfo(currentBook: Book, menuDetail: MenuDetailResponse?) {
        if (menuDetail == null) return
        if (currentBook.isFoodOrMart) {
            return
        }
        // Clearing first keeps repeated calls from duplicating rows. Food or mart bookings return
        // earlier and leave existing rows untouched.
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
        if (AppUtils.hasPermission(requireContext(), Manifest.permission.CAMERA)) {
            idList!!.add(Manifest.permission.CAMERA)
        }
        if (AppUtils.hasPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            idList!!.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        // The capture starts only when no permissions were collected above. Otherwise they are
        // requested with code 103.
        if (idList!!.isNotEmpty()) {
            val permisistions = idList!!.toTypedArray()
            requestPermissions(permisistions, 103)
        } else {
            val intent = Intent()
            try {
                photoUri = CropActivity.createTempUri(requireContext())
            } catch (e: Throwable) {
                // the capture still starts, without an output uri
            }
            // Lets the camera app write the captured image to photoUri.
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
            // If the location is unavailable, the map is initialised without a starting point.
            if (lat != null && lng != null) {
                currentLocation = LatLng(lat, lng)
            }

            // The location callback can arrive after the fragment is detached, and
            // childFragmentManager throws when it is not attached.
            if (!isAdded) return@requestLocation
            view?.findViewById<QUpMap>(ViewIds.map)!!.initMap(childFragmentManager, viewModel!!.isOffline(), currentLocation, MapPaddingCallback(this), true)
        }
    }

    /**
     * open book list to show a list of bookings
     */
    private fun openBookList(tripId: String?) {
        val activity = activity ?: return
        // When there is no recipient, no order is passed and the list is not narrowed.
        val merchantOrder = recipient?.order

        startActivity(BooksActivity.newIntent(activity, tripId, order = merchantOrder))
    }

    private fun showRouteMarkers(driverLatLng: LatLng) {
        val book = currentBook() ?: return
        //first, mark the driver marker
        view?.findViewById<QUpMap>(ViewIds.map)!!.moveTo(driverLatLng, false)
        // The driver marker is created once, then only moved on later calls.
        driverMarker?.also {
            it.setPosition(driverLatLng.latitude, driverLatLng.longitude)
        } ?: run {
            driverMarker = addDriverMarker(1, R.drawable.ic_driver, driverLatLng)
        }
        val builder = LatLngBounds.Builder()

        // Old markers are removed first so repeated calls do not stack duplicates on the map.
        actionQueue?.forEach {
            it.remove()
        }

        bookingMarker?.remove()
        callback?.remove()
        cancelAction?.remove()

        // Cleared so the bounds below only see markers created in this pass.
        bookingMarker = null
        callback = null
        cancelAction = null

        //fill the booking marker
        var currentPoint: RoutePoint? = book.puPoints?.pickupPoint()
        var nextLocation: LatLng? = null
        var bookingLatLng: LatLng? = null
        var markerBitmap: Bitmap? = null

        val shuttleLocation = book.listShuttleLocationItems(requireContext(), includeCurrent = true, hasPickupPoint = currentPoint != null).firstOrNull()

        when (book.status) {
            4 -> {
                val extraDestinations = book.extraDestination

                if (!book.isChauffeur && extraDestinations != null && extraDestinations.isNotEmpty()) {
                    markerBitmap = createMarkerBitmap(R.drawable.ic_marker_red_number, 2)

                    // The first extra stop is labelled 1 and the final destination 2. Once the
                    // first stop is dropped, only the destination marker remains.
                    if (extraDestinations[0].isDropped != true) {
                        val callBackLatLng = extraDestinations[0].latLng
                        callback = addBitmapMarker(createMarkerBitmap(R.drawable.ic_marker_red_number, 1), callBackLatLng)
                        bookingLatLng = callBackLatLng
                    }
                } else {
                    markerBitmap = if (book.isIntercity)
                        createMarkerBitmap(R.drawable.ic_marker_red_number, position)
                    else {
                        when {
                            book.isCarHailing -> createMarkerBitmap(R.drawable.ic_drop_street_hailing)
                            book.isShuttle -> {
                                // The marker number is the zero-based index plus one, so index 0
                                // shows 1.
                                val shIndex = shuttleLocation?.index ?: 0
                                if (currentPoint != null)
                                    createMarkerBitmap(R.drawable.ic_marker_green_sl, shIndex + 1)
                                else
                                    createMarkerBitmap(R.drawable.ic_marker_red_number_sl, shIndex + 1)
                            }
                            else -> {
                                if (currentPoint != null)
                                    createMarkerBitmap(R.drawable.ic_marker_primary)
                                else
                                    createMarkerBitmap(R.drawable.ic_marker_red)
                            }
                        }
                    }
                }
                nextLocation = book.destination?.latLng

                //get current Drop Point
                if (book.isChauffeur || book.isShuttle) {
                    // A pickup point that is still pending takes precedence over the drop point.
                    // This overrides the destination and may set it to null.
                    currentPoint = currentPoint ?: book.doPoints?.dropPoint()

                    nextLocation = currentPoint?.address?.latLng
                }
            }
            3, 17 -> {
                markerBitmap = if (book.isIntercity) {
                    createMarkerBitmap(R.drawable.ic_marker_green, position)
                } else if (book.isShuttle) {
                    val shIndex = shuttleLocation?.index ?: 0
                    createMarkerBitmap(R.drawable.ic_marker_green_sl, shIndex + 1)
                } else {
                    createMarkerBitmap(R.drawable.ic_marker_primary)
                }

                val deliveryInfo = book.deliveryInfo
                // If no pickup point has an address, nextLocation stays null and no booking marker
                // is drawn.
                if (book.isChauffeur || book.isShuttle) {
                    //get current Pick up Point
                    currentPoint = book.puPoints?.pickupPoint()
                    val point = currentPoint?.address?.latLng
                    if (point != null) {
                        nextLocation = point
                    }
                } else if (deliveryInfo != null) {
                    // For shop-for-you orders, cash on pickup targets the pickup address;
                    // otherwise it targets the first merchant.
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
            14 -> {
                val deliveryInfo = book.deliveryInfo
                // The customer is matched by this screen's recipient order. A null order matches
                // only a recipient whose order is also null.
                val customer = deliveryInfo?.recipients?.firstOrNull { recipient -> recipient.order == this.recipient?.order }
                // Numbered markers with the list position are used only when there is more than
                // one recipient.
                if ((book.deliveryInfo?.recipients?.size ?: 0) > 1) {
                    addShippingMarkers(book, builder)
                    markerBitmap = createMarkerBitmap(R.drawable.ic_marker_red_number, position)
                } else {
                    markerBitmap = createMarkerBitmap(R.drawable.ic_marker_red)
                }
                nextLocation = customer?.address?.latLng
            }
            15 -> {
                val deliveryInfo = book.deliveryInfo
                val merchant = deliveryInfo?.merchants?.firstOrNull()
                markerBitmap = createMarkerBitmap(R.drawable.ic_marker_merchant)
                nextLocation = merchant?.address?.latLng
            }
            18 -> {
                val deliveryInfo = book.deliveryInfo
                if (book.isFood) {
                    markerBitmap = createMarkerBitmap(R.drawable.ic_marker_food)
                } else if (book.isMart) {
                    markerBitmap = createMarkerBitmap(R.drawable.ic_marker_mart)
                } else {
                    markerBitmap = createMarkerBitmap(R.drawable.ic_marker_merchant)
                }
                val merchant = deliveryInfo?.merchants?.firstOrNull()
                nextLocation = merchant?.address?.latLng
            }
            else -> {
                //DO NOTHING
            }
        }

        // Shared location is not shown once the booking is in status 4.
        if (book.status != 4) {
            showSharedLocation(book)
        }
        if (book.isIntercity) {
            addBookMarkers(builder)
        }
        if (book.isShuttle) {
            drawShuttleMarkers(book, builder, shuttleLocation)
        }

        // Without both a target and a bitmap, no booking marker is drawn and the camera stays on
        // the driver.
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

            // Distance is in metres. The map is fitted to the bounds only when the target is more
            // than 200 m away; at 150 m the view stays centred on the driver by the earlier
            // moveTo.
            val results = FloatArray(1)
            Location.distanceBetween(driverLatLng.latitude, driverLatLng.longitude, nextLocation.latitude, nextLocation.longitude, results)
            if (results[0] > 200) {
                view?.findViewById<QUpMap>(ViewIds.map)!!.moveToBounds(builder.build())
                zoomOut()
            }
        }
    }

    private fun updateNoShowView(book: Book) {
        // Nothing is changed when there is no shift info.
        val shiftInfo = viewModel!!.shiftInfo ?: return
        if (shiftInfo.isActive) {
            if (!shiftInfo.applyCountDown) {
                // Without a trip id, only the icon is shown. With a trip id, the no-show button is
                // shown instead.
                if (book.tripId.isNullOrEmpty()) {
                    ViewUtils.show(view?.findViewById(ViewIds.imv_no_show)!!)
                } else {
                    setNoShowFlags(true)
                    showNoShowButton()
                }
            } else {
                if (book.tripId.isNullOrEmpty()) {
                    view?.findViewById<TextView>(ViewIds.tv_time)?.let { ViewUtils.show(it) }
                } else {
                    setNoShowFlags(true)
                    showNoShowButton()
                }
                // The countdown runs only when the shift applies one.
                startCountdown(book)
            }
        } else {
            ViewUtils.hide(view?.findViewById(ViewIds.imv_no_show)!!)
        }
    }

    private fun goToMain() {
        val activity = activity ?: return
        val intent = MainActivity.newIntent(activity, false)
        // Finishing after starting main removes this activity from the back stack.
        activity.startActivity(intent)
        activity.finish()
    }

}
