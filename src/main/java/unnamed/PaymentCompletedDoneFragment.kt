/*
 * Shows the completed-trip receipt for one booking and sends the driver back to the main screen
 * afterwards. onViewCreated reads a serialized CompleteModel, fetches the matching Receipt and
 * Book from the view model, and asks the view model to clear and cancel that booking. It then
 * fills the passenger header and the fee breakdown, which sits in a bottom sheet toggled from the
 * total icon. Back and the done button post a refresh event and restart the main activity. A
 * tracking-dependent SOS button gets the current location, waits for a nearby-place result and
 * opens a dialog whose emergency contacts come from observed live data.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.ui.main.MainActivity
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.ui.TextView
import de.hdodenhof.circleimageview.CircleImageView
import java.io.Serializable
import java.util.Locale
import javax.inject.Inject

/**
 * Injectable with an empty constructor, but Factory.create is what supplies the "completeModel"
 * argument. If that argument and saved state are both missing, the non-null cast in onViewCreated
 * throws.
 */
class PaymentCompletedDoneFragment @Inject constructor() :
    BaseFragment<BooksViewModel>() {

    override fun getLayoutId(): Int {
        return R.layout.payment_completed_done_frag
    }

    /**
     * Assigned first thing in onViewCreated. onSaveInstanceState reads it, so saving state before
     * the view is created throws UninitializedPropertyAccessException.
     */
    private lateinit var completeModel: CompleteModel
    /**
     * Assigned only after a receipt has been found in onViewCreated, and read by onBackPressed and
     * the imgTotal click handler.
     */
    private lateinit var behavior: BottomSheetBehavior<*>
    private var dialog: AlertDialog? = null
    /**
     * Null until onViewCreated looks it up. The bind methods, paymentMethodName and
     * openMainAndFinish all read from it.
     */
    private var ticket: Receipt? = null
    /**
     * Starts as an empty string and is overwritten with the driver name, or with the driver
     * currency when the name is empty; a null from the view model stays null.
     */
    private var policeNumber: String? = ""
    /**
     * Adapters in showSosDialog receive this same list instance, and the contacts observer
     * refreshes it in place with clear and addAll.
     */
    private val emergencyContactList = ArrayList<EmergencyContact>()
    private var emergencyContactsView: RecyclerView? = null

    /**
     * Serializable so the same object can travel in the fragment arguments and in saved state
     * under the shared "completeModel" key.
     */
    class CompleteModel(val bookId: String, val msg: String) : Serializable

    companion object Factory {
        /**
         * Stores the model under the key that onViewCreated falls back to when there is no saved
         * state.
         */
        fun create(completeModel: CompleteModel): PaymentCompletedDoneFragment {
            val frag = PaymentCompletedDoneFragment()
            val args = Bundle()
            args.putSerializable("completeModel", completeModel)
            frag.arguments = args
            return frag
        }
    }

    /**
     * The first back press only collapses an expanded fee sheet and reports it as handled. In any
     * other sheet state the main activity is restarted, and false is returned.
     */
    override fun onBackPressed(): Boolean {
        if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            return true // consumed by us (fragment level)
        }
        openMainAndFinish()
        return false
    }

    /**
     * Written under the same key that onViewCreated reads first, so a recreated fragment uses the
     * saved model instead of its arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("completeModel", completeModel)
        super.onSaveInstanceState(outState)
    }


    /**
     * Setup runs in a fixed order: resolve the model, load the receipt (or leave), read the book,
     * clear it from the view model, then bind views and handlers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Saved state wins over arguments; both carry the same CompleteModel type.
        completeModel =
            (if (savedInstanceState != null) savedInstanceState.getSerializable("completeModel")
            else requireArguments().getSerializable("completeModel")) as CompleteModel
        val bookID = completeModel.bookId
        val msg = completeModel.msg

        // Without a receipt there is nothing to show, so the screen navigates away and none of the
        // views below are bound.
        ticket = viewModel?.getTicket(bookID)
        if (ticket == null) {
            openMainAndFinish()
            return
        }

        val curBook: Book? = viewModel!!.findBook(bookID)
        // The book's promo customer type replaces the receipt's only when it is non-empty;
        // otherwise the receipt keeps its own value.
        if (!curBook?.promoCustomerType.isNullOrEmpty()) {
            ticket?.promoCustomerType = curBook?.promoCustomerType
        }

        // With more than one active booking, the passenger name row is hidden.
        if (viewModel!!.activeBooks.size > 1) {
            ViewUtils.hide(requireView().findViewById(ViewIds.tvFullNamePsg))
        }

        // Runs only after getTicket and findBook above have read this booking's data.
        viewModel!!.clearBookData(bookID)
        viewModel!!.cancelBookRequest(bookID)
        // Empty driver name falls back to the driver currency; hasPoliceNumber repeats the same
        // lookup when the SOS dialog opens.
        policeNumber = viewModel?.getDriverName()
        if (policeNumber != null && policeNumber!!.isEmpty()) policeNumber =
            viewModel?.getDriverCurrency()

        // The top total and its toggle icon are hidden while the view model is syncing or when the
        // pricing type is 1, and shown in every other case.
        if (viewModel!!.isSyncing || ticket?.pricingType == 1) {
            ViewUtils.hide(requireView().findViewById(ViewIds.tvTotalTop))
            ViewUtils.hide(requireView().findViewById(ViewIds.imgTotal))
        } else {
            ViewUtils.show(requireView().findViewById(ViewIds.tvTotalTop))
            ViewUtils.show(requireView().findViewById(ViewIds.imgTotal))
        }

        bindPassengerInfo(curBook)
        bindFareDetails(curBook)

        ViewUtils.onClick(requireView().findViewById(ViewIds.tvDone)) { openMainAndFinish() }

        // The fee sheet behaviour comes from cdlTotalFee; tapping imgTotal flips it between
        // expanded and collapsed, and any other state goes to expanded.
        behavior = BottomSheetBehavior.from(requireView().findViewById(ViewIds.cdlTotalFee))
        ViewUtils.onClick(requireView().findViewById(ViewIds.imgTotal)) {
            behavior.state = if (behavior.state == BottomSheetBehavior.STATE_EXPANDED)
                BottomSheetBehavior.STATE_COLLAPSED
            else BottomSheetBehavior.STATE_EXPANDED
        }

        // Raises the sheet above its siblings so it draws over the rest of the receipt.
        requireView().findViewById<View>(ViewIds.cdlTotalFee).bringToFront()

        // Only one notice is shown, in priority order: short-trip change, partial payment, the
        // message from CompleteModel, then pending payment. For example, with shortTripChanged
        // true and a non-empty msg, only tvShortTrip appears and no alert is shown.
        if (ticket?.shortTripChanged == true) {
            ViewUtils.show(requireView().findViewById(ViewIds.tvShortTrip))
        } else if ("partial" == ticket?.paymentStatus) {
            activity?.let { ctx ->
                val msgPreAuth = getString(
                    R.string.pre_auth_driver_collected,
                    NumberUtils.roundNumber(ticket!!.currencyISO, ticket!!.totalCharged),
                    NumberUtils.roundNumber(ticket!!.currencyISO, ticket!!.total)
                )
                ViewUtils.showToast(ctx, msgPreAuth)
            }
        } else if (msg.isNotEmpty()) {
            activity?.let { ctx ->
                ViewUtils.showAlert(ctx, msg, true)
            }
        } else if (ticket?.isPending == true) {
            activity?.let { ctx ->
                val msgCollectPayment = getString(R.string.book_payment_pending_driver, ticket!!.bookId)
                ViewUtils.showToast(ctx, msgCollectPayment)
            }
        }

        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed; a null list
        // empties the contacts.
        viewModel!!.contacts().observe(viewLifecycleOwner, object : Observer<List<EmergencyContact>?> {
            override fun onChanged(contacts: List<EmergencyContact>?) {
                if (contacts != null) {
                    emergencyContactList.clear()
                    emergencyContactList.addAll(contacts)
                } else {
                    emergencyContactList.clear()
                }
            }
        })

        // hide SOS if tracking is off
        updateSosVisibility()
        // Each tap requests a location and registers a fresh nearby-place observer in
        // observeSosStatus.
        ViewUtils.onClick(requireView().findViewById(ViewIds.imgSOS)) {
            observeSosStatus()
        }
    }

    /**
     * Fills the booking id, the top amount, the passenger name and the avatar. The amount is gross
     * earning when the book asks for it (null counts as 0.0); otherwise it is the receipt total.
     */
    @SuppressLint("SetTextI18n")
    private fun bindPassengerInfo(curBook: Book?) {

        if (ticket != null) {
            (requireView().findViewById(ViewIds.tvBookId) as TextView).setText("#" + ticket!!.bookId)
            (requireView().findViewById(ViewIds.tvTotalTop) as TextView).setText(
                if (curBook?.isShowGrossEarning(true) == true)
                    NumberUtils.roundNumber(ticket!!.currencyISO, ticket!!.grossEarning ?: 0.0)
                else
                    NumberUtils.roundNumber(ticket!!.currencyISO, ticket!!.total)
            )
            (requireView().findViewById(ViewIds.tvFullNamePsg) as TextView).setText(
                if (!ticket!!.psgName.isNullOrEmpty()) ticket!!.psgName else getString(R.string.no_name)
            )

            // Skips the load when the avatar is empty or equals the default avatar path.
            if (!ticket!!.passengerAvatar.isNullOrEmpty() && "images/avatar/avatarDefault.png" != ticket!!.passengerAvatar) {
                // The URL is the value from viewModel.getDriverPhone() with the avatar path
                // appended, loaded as a bitmap into a plain target.
                Glide.with(context)
                    .load(viewModel!!.getDriverPhone() + ticket!!.passengerAvatar)
                    .asBitmap()
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(
                            resource: Bitmap?,
                            glideAnimation: GlideAnimation<in Bitmap?>?
                        ) {
                            // The callback can arrive after the view is gone, so a missing bitmap
                            // or view ends it without touching the UI.
                            if (resource == null) return
                            val imgAvatar = this@PaymentCompletedDoneFragment.view
                                ?.findViewById<CircleImageView>(ViewIds.imgAvatar) ?: return
                            imgAvatar.setImageBitmap(resource)
                        }
                    })
            }
        }
    }

    /**
     * Each fee row follows one pattern: when the fee applies, its value is written; otherwise the
     * value, its label and its divider are all hidden.
     */
    private fun bindFareDetails(curBook: Book?) {
        if (ticket == null) return

        // header
        val header = requireView().findViewById<Header>(ViewIds.header)
        setHeader(header)
        setTitle(String.format("#%s", ticket!!.bookId))

        // FOUNDE FUND
        ViewUtils.hide(requireView().findViewById(ViewIds.imgSubTotal))
        // For founder-fund receipts the promo is netted into the subtotal, e.g. subTotal 20 and
        // promoAmount 5 show 15. The promo row is then hidden further down.
        val curr_iso = ticket!!.currencyISO
        (requireView().findViewById(ViewIds.tvSubTotal) as TextView).setText(
            if (ticket!!.isFounderFund)
                NumberUtils.roundNumber(curr_iso, ticket!!.subTotal - ticket!!.promoAmount)
            else
                NumberUtils.roundNumber(curr_iso, ticket!!.subTotal)
        )

        // The total row in the sheet is hidden unconditionally.
        ViewUtils.hide(requireView().findViewById(ViewIds.label_total))
        ViewUtils.hide(requireView().findViewById(ViewIds.v_total))
        ViewUtils.hide(requireView().findViewById(ViewIds.tvTotal))

        if (ticket!!.airportSurcharge > 0) {
            (requireView().findViewById(ViewIds.tvAirPortFee) as TextView).setText(
                NumberUtils.roundNumber(curr_iso, ticket!!.airportSurcharge)
            )
        } else {
            ViewUtils.hide(requireView().findViewById(ViewIds.tvAirPortFee))
            ViewUtils.hide(requireView().findViewById(ViewIds.label_airport_fee))
            ViewUtils.hide(requireView().findViewById(ViewIds.v_airport_fee))
        }

        if (ticket!!.meetDriverFee > 0) {
            (requireView().findViewById(ViewIds.tvMeetDriver) as TextView).setText(
                NumberUtils.roundNumber(curr_iso, ticket!!.meetDriverFee)
            )
        } else {
            ViewUtils.hide(requireView().findViewById(ViewIds.tvMeetDriver))
            ViewUtils.hide(requireView().findViewById(ViewIds.label_meet_driver))
            ViewUtils.hide(requireView().findViewById(ViewIds.v_meet_driver))
        }

        // Toll, tax and tip rows need both their active flag and a positive amount; airport,
        // meet-driver and tech fees need only a positive amount.
        if (ticket!!.tollFeeActive && ticket!!.tollFee > 0) {
            (requireView().findViewById(ViewIds.tvTollFee) as TextView).setText(
                NumberUtils.roundNumber(curr_iso, ticket!!.tollFee)
            )
        } else {
            ViewUtils.hide(requireView().findViewById(ViewIds.tvTollFee))
            ViewUtils.hide(requireView().findViewById(ViewIds.label_toll_fee))
            ViewUtils.hide(requireView().findViewById(ViewIds.v_toll_fee))
        }

        // For "superHelper" services the toll label is renamed to shopping bill; the row is still
        // hidden if no toll applies.
        if (ticket!!.carTypeService.contains("superHelper")) {
            (requireView().findViewById(ViewIds.label_toll_fee) as TextView).setText(
                getString(R.string.shopping_bill)
            )
        }

        // The booking fee needs a positive amount, plus either its active flag or a bookFrom of
        // "Partner" or "mDispatcher", compared ignoring case.
        if ((ticket!!.isBookingFeeActive
                    || "Partner".equals(
                ticket!!.bookFrom,
                true
            ) || "mDispatcher".equals(ticket!!.bookFrom, true)) && ticket!!.bookingFee > 0
        ) {
            (requireView().findViewById(ViewIds.tvBookingFee) as TextView).setText(
                NumberUtils.roundNumber(curr_iso, ticket!!.bookingFee)
            )
        } else {
            ViewUtils.hide(requireView().findViewById(ViewIds.tvBookingFee))
            ViewUtils.hide(requireView().findViewById(ViewIds.label_book_fee))
            ViewUtils.hide(requireView().findViewById(ViewIds.v_book_fee))
        }

        if (ticket!!.techFee > 0) {
            (requireView().findViewById(ViewIds.tvTechFee) as TextView).setText(
                NumberUtils.roundNumber(curr_iso, ticket!!.techFee)
            )
        } else {
            ViewUtils.hide(requireView().findViewById(ViewIds.tvTechFee))
            ViewUtils.hide(requireView().findViewById(ViewIds.label_tech_fee))
            ViewUtils.hide(requireView().findViewById(ViewIds.v_tech_fee))
        }

        if (ticket!!.taxActive && ticket!!.tax > 0) {
            (requireView().findViewById(ViewIds.tvTax) as TextView).setText(
                NumberUtils.roundNumber(
                    curr_iso,
                    ticket!!.tax
                )
            )
        } else {
            ViewUtils.hide(requireView().findViewById(ViewIds.tvTax))
            ViewUtils.hide(requireView().findViewById(ViewIds.label_tax))
            ViewUtils.hide(requireView().findViewById(ViewIds.v_tax))
        }

        if (ticket!!.tipActive && ticket!!.tip > 0) {
            (requireView().findViewById(ViewIds.tvTip) as TextView).setText(
                NumberUtils.roundNumber(
                    curr_iso,
                    ticket!!.tip
                )
            )
        } else {
            ViewUtils.hide(requireView().findViewById(ViewIds.tvTip))
            ViewUtils.hide(requireView().findViewById(ViewIds.label_tip))
            ViewUtils.hide(requireView().findViewById(ViewIds.v_tip))
        }

        // The minimum label is shown only when isMinimum() returns exactly 1.
        if (ticket!!.isMinimum() == 1) {
            ViewUtils.show(requireView().findViewById(ViewIds.label_minimum))
        } else {
            ViewUtils.hide(requireView().findViewById(ViewIds.label_minimum))
        }

        // The promo is shown as a negative amount, e.g. 5 becomes "-" followed by the rounded 5 in
        // the receipt currency.
        if (ticket!!.promoAmount > 0) {
            (requireView().findViewById(ViewIds.tvPromo) as TextView).setText(
                String.format(
                    "-%s", NumberUtils.roundNumber(
                        curr_iso,
                        ticket!!.promoAmount
                    )
                )
            )
        } else {
            ViewUtils.hide(requireView().findViewById(ViewIds.tvPromo))
            ViewUtils.hide(requireView().findViewById(ViewIds.label_promo))
        }

        // Founder-fund receipts hide the promo row even when promoAmount is positive, because the
        // subtotal above already subtracts it.
        if (ticket!!.isFounderFund) {
            // hide promo line
            ViewUtils.hide(requireView().findViewById(ViewIds.tvPromo))
            ViewUtils.hide(requireView().findViewById(ViewIds.label_promo))
        }

        // These value views are disabled after they are filled.
        requireView().findViewById<TextView>(ViewIds.tvTollFee).setEnabled(false)
        requireView().findViewById<TextView>(ViewIds.tvTax).setEnabled(false)
        requireView().findViewById<TextView>(ViewIds.tvSubTotal).setEnabled(false)
        requireView().findViewById<TextView>(ViewIds.tvTip).setEnabled(false)

        (requireView().findViewById(ViewIds.tvPaymentMethod) as TextView).setText(getString(paymentMethodName))

        // grossEarning
        if (curBook?.isShowGrossEarning(true) == true) {
            (requireView().findViewById(ViewIds.tvPaymentMethod) as TextView).setText(
                getString(
                    R.string.your_earnings
                )
            )
            // In gross-earning mode the method label reads "your earnings" and the sheet toggle
            // icon is hidden.
            ViewUtils.hide(requireView().findViewById(ViewIds.imgTotal))
        }
    }

    /**
     * Sends the SOS location for this booking. It does nothing when no location arrives or the
     * fragment is no longer added.
     */
    private fun sendLocation() {
        requestLocation { location ->
            if (location == null || !isAdded()) {
                return@requestLocation
            }
            val strBookID: String? = completeModel.bookId
            viewModel?.callSosToCc(location.latitude, location.longitude, strBookID ?: return@requestLocation)
        }
    }

    /**
     * Always dismisses the SOS dialog, and dials only when a non-empty number is given.
     */
    private fun showMessage(phone: String?) {
        dialog?.dismiss()
        if (!phone.isNullOrEmpty()) {
            callPhone(phone)
        }
    }

    /**
     * Every emission of the nearby-place live data calls showSosDialog. The isShowing guard there
     * keeps repeated taps or emissions from stacking dialogs.
     */
    private fun observeSosStatus() {
        requestLocation { location ->
            if (location == null || !isAdded()) return@requestLocation

            val sosLiveData =
                viewModel?.getNearbyPlace(
                    location.latitude,
                    location.longitude
                )
            sosLiveData?.observe(viewLifecycleOwner, object : Observer<NearbyPlace?> {
                override fun onChanged(result: NearbyPlace?) {
                    showSosDialog()
                }
            })
        }
    }

    /**
     * Refreshes policeNumber with the same name-then-currency fallback used in onViewCreated, and
     * reports whether it ended up non-empty.
     */
    private fun hasPoliceNumber(): Boolean {
        policeNumber = viewModel?.getDriverName()
        if (policeNumber != null && policeNumber!!.isEmpty()) policeNumber =
            viewModel?.getDriverCurrency()
        return policeNumber != null && policeNumber!!.isNotEmpty()
    }

    /**
     * Runs once during setup, so the SOS button reflects the tracking state at view creation.
     */
    private fun updateSosVisibility() {
        if (viewModel?.isTracking == true) ViewUtils.show(requireView().findViewById(ViewIds.imgSOS))
        else ViewUtils.hide(requireView().findViewById(ViewIds.imgSOS))
    }
    @SuppressLint("InflateParams")
    private fun showSosDialog() {
        if (dialog?.isShowing == true) return
        val ctx = activity ?: return
        val alertBuilder = ViewUtils.newAlertDialogBuilder(ctx)

        val inflater = layoutInflater
        @SuppressLint("InflateParams") val dialogView =
            inflater.inflate(R.layout.sos_dialog, null)
        val btnCallPolice = dialogView.findViewById<Button>(R.id.btnCallPolice)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        val btnCC = dialogView.findViewById<Button>(R.id.btnCommandCenter)
        // The command-center button is hidden only when the driver is neither verified nor using
        // the online service.
        if (!viewModel!!.isDriverVerified) {
            if (!viewModel!!.isOnlineService) {
                ViewUtils.hide(btnCC)
            }
        }

        ViewUtils.onClick(btnCC) {
            val email = viewModel!!.getDriverEmail()
            val token = viewModel!!.getDriverToken()
            val isOnline = viewModel!!.isOnlineService
            val title = getString(R.string.help_centre)
            val positiveText: String? = null
            val isDeveloper = true
            openWebPage(email, token, title, isOnline, positiveText, isDeveloper)
        }

        val hasPolice = hasPoliceNumber()

        // Emergency Contacts
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.rvEmergenciesContact)
        emergencyContactsView = recyclerView
        if (recyclerView != null) {
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            // Tapping a contact sends the SOS location and then dials its full number; a contact
            // with a null phone throws here.
            val adapter = EmergencyContactAdapter(emergencyContactList) { item ->
                sendLocation()
                showMessage(item.phone!!.full)
            }
            recyclerView.adapter = adapter
        }

        // The button reads "police" when a police number was found; otherwise it reads notify
        // command center.
        if (hasPolice) {
            if (!policeNumber.isNullOrEmpty()) {
                btnCallPolice.text = getString(R.string.police)
            } else {
                btnCallPolice.text = getString(R.string.notify_command_center)
            }
        } else {
            btnCallPolice.text = getString(R.string.notify_command_center)
        }

        alertBuilder.setView(dialogView)
        // Not cancelable, so only the dialog's own buttons or a dial through showMessage close it.
        alertBuilder.setCancelable(false)
        dialog = alertBuilder.create()
        // Always sends the location first. It then dials the police number, or just closes the
        // dialog when there is none.
        ViewUtils.onClick(btnCallPolice) {
            sendLocation()
            if (hasPolice) {
                showMessage(policeNumber)
            } else {
                dialog?.cancel()
            }
        }
        ViewUtils.onClick(btnCancel) { dialog?.cancel() }
        dialog?.show()
    }

    /**
     * The transaction status is lowercased with Locale.US before matching, e.g. "PaxWallet"
     * matches the wallet case. Null or unknown statuses show cash.
     */
    private val paymentMethodName: Int
        get() {
            val tStatus = ticket?.transactionStatus?.lowercase(Locale.US)
            return when (tStatus) {
                "credit" -> R.string.personal_card
                "paxwallet", "externalwallet", "vippsewallet" -> R.string.wallet
                "qrcode" -> R.string.qr_code
                "corporatecard" -> R.string.corporate_card
                "applepay" -> R.string.apple_pay
                "tngewallet" -> R.string.tng_ewallet
                "prepaid" -> R.string.corporate_prepaid
                "mdispatchercard" -> R.string.partner_card
                "directbilling" -> R.string.direct_invoicing
                "creditcardexternal" -> R.string.credit_external
                "fleetcard" -> R.string.external_card
                else -> R.string.cash
            }
        }


    /**
     * Does nothing without a host activity. Otherwise it posts a RefreshEvent and starts the main
     * activity, flagging whether the status is "cash" ignoring case, then finishes the current
     * activity.
     */
    private fun openMainAndFinish() {
        val ctx = activity ?: return
        getBus().post(RefreshEvent())
        val isPushAsPayment =
            ticket?.transactionStatus?.lowercase(Locale.US) == "cash"
        ctx.startActivity(MainActivity.createIntent(ctx, isPushAsPayment))
        ctx.finish()
    }
}
