package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.location.Location
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.ui.bookings.location.BookLocationActivity
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.ui.TextView

class BookingDetailFragment : BaseFragment<BooksViewModel>() {

    private var items: ArrayList<String>? = null
    private var isLoaded = false
    private var eventSource: EventSource<Any>? = null
    private var countDownTimer: CountDownTimer? = null
    private var emergenciesList: RecyclerView? = null
    private var extraInfo: String? = null
    private var bookStatus: String? = ""
    private val contacts = mutableListOf<EmergencyContact>()

    companion object {
        // creates the fragment with its booking arguments
        fun newInstance(
            bookId: String,
            tripId: String?,
            position: Int,
            recipient: DeliveryInfo.Recipient?
        ): BookingDetailFragment {
            // tripId and recipient may be null, and the recipient is stored as a Serializable.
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

    @SuppressLint("InflateParams")
    fun showSosDialog() {
        // Returns without showing anything when the fragment has no attached activity.
        val mContext = activity ?: return
        val builder = DialogUtils.createBuilder(mContext)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.sos_dialog, null)
        builder.setView(dialogView)
        // With cancel disabled, back press and outside taps do nothing, so only the dialog's
        // buttons or a contact tap close it.
        builder.setCancelable(false)
        val alertDialog = builder.create()
        val btnCallPolice = dialogView.findViewById<Button>(R.id.btnCallPolice)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        val btnCommandCenter: Button = dialogView.findViewById(R.id.btnCommandCenter)

        // hide Contact Command Center if need
        if (!vm()!!.isDriverVerified && !vm()!!.isOnlineTrip) {
            btnCommandCenter.gone()
        }

        // contacting command center, no matter what
        btnCommandCenter.clickable {
            openSupportPage(
                vm()!!.driverEmail,
                vm()!!.driverToken,
                getString(R.string.help_centre),
                vm()!!.isOnlineTrip,
                isHelpCenter = true
            )
        }

        val enable = hasTripId()
        // show emergency contacts list
        emergenciesList = dialogView.findViewById(R.id.rvEmergenciesContact)
        emergenciesList?.run {
            layoutManager = LinearLayoutManager(context)
            adapter = EmergencyContactAdapter(contacts) {
                onSosActionChosen()
                // Uses the contact's full phone number as the note; a contact whose phone is null
                // throws here.
                setNote(it.phone!!.full)
                alertDialog.cancel()
            }
        }
        // The police label needs both a trip id and a non-empty bookStatus; a null status counts
        // as empty, so the label falls back to notify command center.
        btnCallPolice.text = if (enable) {
            if ((bookStatus?.length ?: 0) > 0) getString(R.string.police)
            else getString(R.string.notify_command_center)
        } else getString(R.string.notify_command_center)
        btnCallPolice.clickable {
            onSosActionChosen()
            // The status note is written only when there is a trip id, but the dialog closes
            // either way.
            if (enable) {
                setNote(getStatusText())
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
                updateView()
            }
            findViewById<View>(ViewIds.imv_st_navigation).clickable {
                refreshMap()
            }

            // init bottom sheet
            val behavior = BottomSheetBehavior.from(findViewById<View>(ViewIds.ll_slide))
            findViewById<NestedScrollView>(ViewIds.ll_slide).isNestedScrollingEnabled = true
            // Cleared before reuse so that repeated calls do not stack duplicate traveller rows.
            findViewById<LinearLayout>(ViewIds.ll_travellers).removeAllViews()
            findViewById<View>(ViewIds.tv_travellers).clickable { updateTotals() }
            findViewById<View>(ViewIds.imv_travellers).rotate(180f)
            // show travellers info first
            findViewById<LinearLayout>(ViewIds.ll_travellers).visible()

            // show RoutePoint
            val pickupLoc = book.listShuttleLocationItems(
                requireContext(),
                isTravellerNum = true,
                isDriverOnline = vm()!!.isDriverOnline
            ).firstOrNull() as StopLocation?
            findViewById<LinearLayout>(ViewIds.ll_sl_location).removeAllViews()
            pickupLoc?.run {
                // show pickup location item
                findViewById<LinearLayout>(ViewIds.ll_sl_location).addLocationView(
                    this,
                    isIndexVisible = true,
                    isTravellerNumberVisible = true,
                    bottomSheetBehavior = behavior
                )
            }

            // Shows the stop index counted from 1, so index 0 shows "1"; with no pickup location
            // the text is also "1".
            findViewById<android.widget.TextView>(ViewIds.tv_position).text =
                "${(pickupLoc?.index ?: 0) + 1}"

            val pu = book.puPoints?.run { PointUtils.findNextPickup(this) } // show pickup location item
            findViewById<TextView>(ViewIds.tv_st_destination).text =
                pu?.address?.shortAddress(vm()!!.countdownSeconds)
            findViewById<View>(ViewIds.tv_position).applyTint(R.color.green_3)
            updatePassengers(pu)
            updateNotes(pu)

            // With no next pickup, the destination, tint, passengers and notes set just above from
            // a null pickup are replaced with the next drop-off's values.
            if (pu == null) {
                // show drop-off location item
                val dropoff = book.doPoints?.run { PointUtils.findNextDropOff(this) }
                findViewById<TextView>(ViewIds.tv_st_destination).text =
                    dropoff?.address?.shortAddress(vm()!!.countdownSeconds)
                findViewById<View>(ViewIds.tv_position).applyTint(R.color.red_4)
                updatePassengers(dropoff)
                updateNotes(dropoff)
            }

            // button next stop
            if (pu != null) {
                updateArrivedButtons(R.string.next_stop, R.color.green_book)
            } else {
                // A null drop-off list is not treated as the last drop-off, so the button stays on
                // next stop.
                if (book.doPoints?.run { PointUtils.isLastDropOff(this) } == true) {
                    updateArrivedButtons(R.string.complete, R.color.red_4)
                } else {
                    updateArrivedButtons(R.string.next_stop, R.color.red_4)
                }
            }

            findViewById<View>(ViewIds.tv_shuttle_more).clickable {
                startActivity(BookLocationActivity.createIntent(requireContext(), book))
            }

        }
    }

    fun onLocationUpdate(location: Location) {
        // Without a current book, location updates are dropped.
        val book = currentBook() ?: return
        val pickup = book.puPoints?.run { PointUtils.findNextPickup(this) }
        // Pending pickups take priority, and drop-offs are handled only once none remain. With
        // neither left, the update is ignored.
        if (pickup != null) {
            // false only for the first pickup point while its status is not 17
            val cond = pickup.statusInt == 17 || book.puPoints?.indexOf(pickup) != 0
            updateBookStatus(book, location, pickup, cond)
        } else {
            val dropoff = book.doPoints?.run { PointUtils.findNextDropOff(this) }
            if (dropoff != null) {
                vm()!!.dropOffWithDefaults(book, location, dropoff)
            }
        }
    }

    fun hideViewOrder() {
        requireView().run {
            findViewById<View>(ViewIds.viewOrder).visible()
            findViewById<View>(ViewIds.tvOrderItem).visible()
            findViewById<View>(ViewIds.tvViewOrder).visible()
        }
    }

    fun onResultCode(resultCode: Int) {
        // Any result other than RESULT_OK, including a cancelled one, shows the book-changed
        // message.
        if (resultCode == Activity.RESULT_OK) {
            showDropOffError()
        } else {
            showBookChanged()
        }
    }
}
