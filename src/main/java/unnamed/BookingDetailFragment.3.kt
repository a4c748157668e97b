package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.bookings.location.BookLocationActivity
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.ui.TextView

class BookingDetailFragment : BaseFragment<BooksViewModel>() {
//region Variables
    var passengerPhone: String? = null
    lateinit var bookId: String
    var idList: ArrayList<String>? = null
    var callback: MapMarker<Any>? = null
    var bookStatus: String? = ""

    companion object {
        fun newInstance(
            bookId: String,
            tripId: String?,
            index: Int,
            recipient: DeliveryInfo.Recipient?,
        ): BookingDetailFragment {
            // Readers of these arguments must use the same keys: "bookId", "tripId", "position"
            // and "recipient". The recipient is stored with putSerializable.
            return BookingDetailFragment().apply {
                arguments = Bundle().apply {
                    putString("bookId", bookId)
                    putString("tripId", tripId)
                    putInt("position", index)
                    putSerializable("recipient", recipient)
                }
            }
        }
    }
//endregion

//region update functions
    fun updateBalanceNote(bl: Book) {
        val bx = viewModel()!!
        // Every path that does not return early falls through and hides the note, so the note is
        // hidden by default.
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

    fun hasTripId() : Boolean {
        // This assigns bookStatus as a side effect. It takes the driver name, or the driver
        // currency when the name is null or empty, and returns true if either one is non-empty.
        bookStatus = viewModel()?.getDriverName()
        if(bookStatus.isNullOrEmpty()) bookStatus = viewModel()?.getDriverCurrency()
        return !bookStatus.isNullOrEmpty()
    }

    fun updateHelpButton(showButton: Boolean, showBtnHelp: Boolean) {
        // This only replaces the label and icon. Passing false leaves whatever the button showed
        // before.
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
        ViewUtils.setOnClick(imvSignature) {
            mDialog.dismiss()
        }
        ViewUtils.setOnClick(imvTakePhoto) {
            mDialog.dismiss()
        }
        mDialog.show()
    }

    fun formatRecipientFare(bl: Book, index: Int?): String? {
        val currency = bl.currencyISO
        // This uses the first recipient whose order equals index, so a null index only matches a
        // recipient with a null order. It returns null when no recipient matches or the match has
        // no total.
        val recipientFare = bl.etaFare?.recipients?.firstOrNull { it.order == index }?.takeIf { it.total != null }?.total?:return null
        return CurrencyFormatter.format(currency, recipientFare)
    }

    fun loadIconBitmap(resId: Int, iconSize: Int?): Bitmap {
        return ViewUtils.loadBitmap(requireContext(), resId, iconSize)!!
    }

    @SuppressLint("InflateParams")
    fun showAddServicesDialog(servicesList: MutableList<ExtraService>?, currency: String?) {
        // A null or empty list shows no dialog. If every service is inactive, the dialog still
        // opens with an empty list.
        if (!servicesList.isNullOrEmpty()) {
            val additionalServices = ArrayList<ExtraService>()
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
        val bx = viewModel()!!
        // Both checks return nullable results, so "== true" treats null as false.
        if (bx.isTurnOnVerify() == true && bx.hasReceipt(bookId) == true) {
            // If the fragment is detached, this returns without showing anything.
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

    fun observeItemValue(tripId: String?, currency: String?) {
        // A null currency falls back to "USD".
        viewModel()!!.getTripCost(tripId, currency ?: "USD").observe(viewLifecycleOwner, object : Observer<String?> {
            override fun onChanged(t: String?) {
                // A non-empty result makes the icon open that URL. A null or empty result hides
                // the icon.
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
        val bx = viewModel()!!
        val routeCount = bx.getRouteCount()
        // The guide shows while the stored count is 2 or less and the count rises after each
        // showing. For example, counts 0, 1 and 2 each show it, then the count reaches 3 and it
        // stops.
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

    fun updatePassengerPhone(listPhones: ArrayList<String>) {
        currentBook()?.let {
            passengerPhone = it.psgPhone
            // The first listed phone replaces the booking's phone only when it is non-empty. If
            // there is no current book, passengerPhone stays unchanged.
            if (listPhones.isNotEmpty() && listPhones[0].isNotEmpty()) {
                passengerPhone = listPhones[0]
            }
        }
    }

    fun renderLocationTop(bl: Book) {
        // The container is cleared before rows are added so repeated renders don't stack duplicate
        // location rows.
        ViewUtils.hide(requireView().findViewById(R.id.cst_location_top))
        requireView().findViewById<LinearLayout>(R.id.ll_location_top).removeAllViews()
        val zoom = viewModel()!!.getCountdownSeconds()
        val locationItems = bl.listLocationItems(isTop = true)
        locationItems.addLocationItems(requireView().findViewById(R.id.ll_location_top), countdownSeconds = zoom) {
            startActivity(BookLocationActivity.newIntent(requireContext(), bl))
        }
        // If puPoints is null, lastPickup is null too. indexOf gives -1 when the point isn't in
        // the list, and that counts as not the first pickup.
        val lastPickup = bl.puPoints?.let { PointUtils.getLastPoint(it) }
        val lastPickupIndex = bl.puPoints?.indexOf(lastPickup)
        val isFirstPickup = lastPickupIndex == 0
        // With no pickup left the button offers drop-off. The first pickup that isn't in status 17
        // offers "arrived", and any other case offers pick-up.
        if (lastPickup == null) {
            updateArrivedButtons(R.string.drop_off, R.color.drop_off)
        } else if (lastPickup.statusInt != 17 && isFirstPickup) {
            updateArrivedButtons(R.string.arrived, R.color.green_book)
        } else {
            updateArrivedButtons(R.string.pick_up, R.color.green_book)
        }
    }

    fun observeCurrentLocation() {
        requestLocation {
            // The location can arrive after the view is gone. In that case requireView and
            // viewLifecycleOwner would throw, so null results and detached fragments stop here.
            if (it == null || !isAdded) return@requestLocation
            viewModel()?.getNearbyPlace(it.latitude, it.longitude)?.observe(viewLifecycleOwner, ReloadObserver(this@BookingDetailFragment))
        }
    }

    fun updatePaymentTag(bl: Book) {
        // paymentText is a string resource id, and 0 means there is no tag to show.
        if (bl.paymentText == 0) {
            ViewUtils.hide(requireView().findViewById(R.id.tvPaymentMethod))
        } else {
            with(requireView().findViewById<android.widget.TextView>(R.id.tvPaymentMethod)) {
                ViewUtils.show(this)
                // When the fragment has no activity, the background becomes null.
                background = activity?.let {
                    if (bl.isOfflinePayment) ViewUtils.getDrawable(it, R.drawable.bg_tag_offline)
                    else ViewUtils.getDrawable(it, R.drawable.bg_tag_online)
                }
                setText(bl.paymentText)
            }
        }
    }

    fun formatTotalFare(bl: Book): String? {
        val currency = bl.currencyISO
        // A null etaFare or null recipients list is formatted as 0.0.
        val totalFare = bl.etaFare?.recipients?.map { it.total }?.reduce { acc, item -> acc + item } ?: 0.0
        return CurrencyFormatter.format(currency, totalFare)
    }

    fun updatePaymentTagOnTop(bl: Book) {
        if (bl.paymentText == 0) {
            ViewUtils.hide(requireView().findViewById(R.id.tvPaymentMethodOnTop))
        } else {
            with(requireView().findViewById<TextView>(R.id.tvPaymentMethodOnTop)) {
                ViewUtils.show(this)
                background = activity?.let {
                    if (bl.isOfflinePayment) ViewUtils.getDrawable(it, R.drawable.bg_tag_offline)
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
//endregion
}
