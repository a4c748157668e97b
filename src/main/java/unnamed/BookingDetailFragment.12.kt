package unnamed

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import androidx.lifecycle.Observer
import com.mivitra.coastcabdriver.R
import com.mivitra.mapprovider.map.QUpMap
import com.mivitra.mapprovider.model.BookingLocation
import com.squareup.otto.Subscribe
import java.io.File

@Suppress("SENSELESS_COMPARISON", "LocalVariableName")
class BookingDetailFragment(
) : BaseFragment<BooksViewModel>() {
    var photoUri: Uri? = null
    var mapHelper: MapHelper? = null
    var countDownTimer: CountDownTimer? = null
    var elapsedMillis = 0L

    private var tripId: String? = null
    private var psgPhone: String? = null

    private lateinit var bookId: String

    private var recipient: DeliveryInfo.Recipient? = null
    private var position = -1
    private var lastPosition = -1

    @Suppress("DEPRECATION")
    private fun confirmPickup(bl: Book, location: Location) {
        if (viewModel!!.isPaymentEnabled()) {
            viewModel?.callPickup(bl, location)
        } else {
            // The leading space keeps the confirm message well spaced. An empty name adds nothing.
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

    private fun contactPassenger(isLastBook: Boolean) {
        val bl = currentBook() ?: return

        // A delivery recipient is contacted by chat unless the booking is food or mart.
        if (recipient != null && !bl.isFoodOrMart()) {
            openChat(psgPhone, isLastBook)
        } else {
            // The last booking always uses chat, and so does any booking where VoIP is not shown.
            if (isLastBook || !bl.isShowVoip(viewModel!!.isBusy())) {
                openChat(psgPhone, isLastBook)
            } else {
                startVoipCall(bl.voipAccount, psgPhone, bl.psgName, viewModel!!.isSoundOn(), bl.bookId)
            }
        }
    }


    private fun sendSos() {
        viewModel!!.sendSms(bookId)
        // The SMS goes out at once. The call-centre SOS is sent only if a location arrives while
        // the fragment is still attached.
        withCurrentLocation { location ->
            if (location != null && isAdded) {
                viewModel?.callSosToCc(location.latitude, location.longitude, bookId)
            }
        }
    }

    private fun observePendingOrders() {
        // Pending orders are observed only when there is no delivery recipient.
        if (recipient != null) return
        viewModel!!.phone.observe(viewLifecycleOwner, Observer {
            it?.let {
                setPendingOrderIds(it)
            }
        })
    }

    private fun openHelpCentre() {
        if (!isAdded) return

        val driverToken = viewModel!!.getDriverToken()
        if (viewModel!!.isDriverVerified()) {
            val email = viewModel!!.getDriverEmail()
            val isOnlineTrip = viewModel!!.isOnlineTrip()
            startVoipCall(email, driverToken, getString(R.string.help_centre), isOnlineTrip, null, true)
        } else {
            openChat(driverToken, false, true)
        }
    }

    private fun loadRouteOnLocation() {
        withCurrentLocation { location ->
            if (location != null && isAdded) {
                // The booking may no longer exist by the time the location arrives.
                val book = currentBook() ?: return@withCurrentLocation

                viewModel!!.loadBookRoute(book, location)
                        .observe(viewLifecycleOwner, FareTotalObserver(this, book))
            }
        }
    }

    @Suppress("DEPRECATION")
    @Subscribe
    fun onStatusEvent(event: BookStatusEvent) {
        when (event.status) {
            // Status 1 is ignored. Any status not listed triggers a fresh status check.
            1 -> {} // do nothing
            2 -> activity?.let {
                ViewUtils.showInfo(it, R.string.book_canceled_by_customer) {
                    dismissDialog()
                }
            }

            3 -> goToMain()
            4 -> {
                ViewUtils.dismissLoading()
                showOvertimeCancelDialog()
            }
            else -> viewModel!!.checkBookStatusWithDefaults(bookId)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result is ignored for every request code, including the camera and
        // file pickers.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            // Both request codes return a file path under "file". The upload targets whichever
            // lastPosition and recipient are current when the result arrives.
            4, 1236 -> {
                if (data != null && data.hasExtra("file")) {
                    val path = data.getStringExtra("file")!!
                    val file = File(path)

                    uploadFile(file, bookId, lastPosition, recipient)
                }
            }

            // The camera result carries no data to read, so the image is taken from photoUri.
            // Nothing happens if that is null.
            3 -> {
                photoUri?.let {
                    openCropActivity(it)
                }
            }

            1331 -> {
                data ?: return
                // The extra must be a BookingLocation. The cast throws otherwise.
                val zs = data.getSerializableExtra("key_destination") as BookingLocation
                viewModel?.resolvePlace(zs, bookId)
                        ?.observe(viewLifecycleOwner, Observer {
                            // A null place result only refreshes the list instead of applying the
                            // courier sheet.
                            if (it != null) {
                                applyCourierSheet(it)
                            } else {
                                refreshAdapter()
                            }
                        })
            }
        }

    }


    override fun onDestroyView() {
        // Elapsed time is stored per booking so that a recreated view can resume the countdown
        // from where it stopped.
        viewModel?.setCountdownTime(bookId, elapsedMillis)
        super.onDestroyView()
    }

    override fun onPause() {
        disposeLocationSubscription()
        (view?.findViewById<QUpMap>(ViewIds.map))!!.k()
        super.onPause()
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the first grant result is checked. An empty permissions array skips all handling,
        // including super.
        if (permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                103 -> observeCurrentLocation()

                1221 -> openCamera()

                else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (view?.findViewById<QUpMap>(ViewIds.map))!!.l()
        loadBook(bookId)

        val bl = currentBook() ?: return

        // Polling starts only for car-hailing bookings with no active route.
        if (bl.isCarHailing() && !viewModel!!.isRouteActive()) {
            startPolling()
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {

        // psgPhone is saved here even though newInstance never puts it in the arguments.
        outState.putString(BOOK_ID, bookId)
        outState.putString(TRIP_ID, tripId)
        outState.putString(PSG_PHONE, psgPhone)
        outState.putInt(POSITION, position)
        outState.putSerializable(RECIPIENT, recipient)

        super.onSaveInstanceState(outState)
    }
    companion object {
        private const val TRIP_ID = "tripId"
        private const val BOOK_ID = "bookId"
        private const val PSG_PHONE = "psgPhone"
        private const val RECIPIENT = "recipient"
        private const val POSITION = "position"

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
