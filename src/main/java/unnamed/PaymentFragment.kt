/*
 * Shows the end-of-trip receipt for one booking, lets the driver edit fees and pick how change is
 * settled, and sends the completion request. onViewCreated reads bookId, tabSize and recipient
 * from saved state or arguments. It then either hands off to a DeliveryCompletedFragment for a
 * delivery drop, or loads a Receipt from the view model's cache or LiveData and draws it through
 * refreshReceiptView and renderReceipt. The receipt field is shared, mutable state: edit dialogs
 * and helper click classes change it and call back into refreshSubTotal or refreshReceiptView, and
 * the payment JSON is built from it only at send time. Completion runs confirmPayment, then
 * possibly the change dialogs, then completeBook. Server replies arrive on the event-bus
 * subscribers, which either open the bookings screen or show a failure bottom sheet whose buttons
 * depend on the return code.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.messages.MessagesActivity
import com.mivitra.lib.ui.EditText
import com.squareup.otto.Subscribe
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ViewUtils.getColorCompat
import unnamed.ViewUtils.hide
import unnamed.ViewUtils.show
import unnamed.ViewUtils.showMessage
import unnamed.ViewUtils.showToast

class PaymentFragment @Inject constructor() : BaseFragment<BooksViewModel>() {

    /**
     * One timer shared by every countdown; startPaymentCountdown cancels the previous one before
     * starting a new one, and showPaymentFailedDialog and onDestroyView cancel it too.
     */
    private var countdownTimer: CountDownTimer? = null
    /**
     * The failure bottom sheet last shown; kept so that a new sheet, a payment-type change or view
     * destruction can cancel it first.
     */
    private var paymentFailedDialog: Dialog? = null
    /**
     * Cleared and refilled from the view model's contacts LiveData; it is handed to the adapter
     * each time the SOS dialog is built.
     */
    private val emergencyContacts: MutableList<EmergencyContact> = mutableListOf()
    /**
     * Set from outside through setBookServices; when non-null it is used instead of the book's own
     * services by renderReceipt and showAddServicesDialog.
     */
    private var bookServices: ArrayList<BookService>? = null
    /**
     * Null until loaded from the cache or LiveData; completeBook sends the delivery payload
     * through submitPayment when it is still null.
     */
    internal var receipt: Receipt? = null
    /**
     * Drop count passed on to DeliveryCompletedFragment; read with getInt, which gives 0 when the
     * key is absent.
     */
    private var tabSize: Int? = 0
    /**
     * Taken from the book in onViewCreated and replaced by PaymentTypeEvent; getPaymentTextRes
     * maps it to a label resource.
     */
    internal var paymentType: Int? = null
    /**
     * Computed in refreshReceiptView as total minus remaining amount; updateWarningBalance
     * subtracts it from the display total.
     */
    private var paidTotal: Double = 0.0
    /**
     * Amount entered or pre-filled in the change dialogs; confirmPayment seeds it with the receipt
     * total, and showReturnChangeDialog computes the change from it.
     */
    internal var pendingAmount: Double? = 0.0
    /**
     * Assigned in onViewCreated; onBackPressed and the receipt-saved observer read it, so both
     * need the view to have been created.
     */
    private lateinit var behavior: BottomSheetBehavior<*>
    /**
     * Key used to match LiveData results, bus events and tickets to this screen; also saved in
     * onSaveInstanceState.
     */
    internal lateinit var bookId: String
    private var feeEditDialog: Dialog? = null
    private var sosDialog: AlertDialog? = null
    private var emergenciesView: RecyclerView? = null
    /**
     * True when the view model has a "cash" gateway config; set as the last step of onViewCreated.
     */
    internal var hasCashPayment = false
    private var excessDialog: AlertDialog? = null
    /**
     * Left internal so helper click classes can close it after acting.
     */
    internal var returnChangeDialog: AlertDialog? = null
    /**
     * When non-null, the delivery child fragment is shown instead of the receipt, and its order is
     * sent with, and matched against, the delivery completion result.
     */
    private var recipient: DeliveryInfo.Recipient? = null
    private var foodOrMart = false
    /**
     * Number dialed by the SOS dialog; filled from getDriverName, or from getDriverCurrency when
     * that is empty.
     */
    private var policePhone: String? = ""

    // Looks up a child of the fragment's root view; fails when the view is gone.
    private fun fetchView(id: Int): View = view?.findViewById<View>(id)!!

    /**
     * Fills the gross-earnings panel (the gv_ views) from the receipt, hiding each row whose fee
     * is inactive or not editable and wiring clicks that open showFeeEditDialog for that fee. It
     * runs only from refreshReceiptView when isGross is true, and it calls
     * updatePaymentMethodLabel and refreshSubTotal itself. Almost every row is only hidden here,
     * never shown again, so a row hidden on one refresh stays hidden on later refreshes unless
     * other code shows it.
     */
    @SuppressLint("SetTextI18n")
    private fun renderReceipt(bl: Book, lk: Receipt) {
        // Currency code used for every amount formatted below.
        val cur = lk.currencyISO
        show(fetchView(ViewIds.scvGrossView))
        show(fetchView(ViewIds.ctlTop))
        val tvBookId = fetchView(ViewIds.tvBookId) as TextView
        // Uses the bookId field, not the receipt's own bookId.
        tvBookId.text = String.format("#%s", bookId)
        updatePaymentMethodLabel()
        refreshSubTotal()
        // With gross earnings shown for a book that is not car-hailing, the total row and the tax
        // divider are hidden.
        if (bl.isShowGrossEarning() && !bl.isCarHailing) {
            hide(fetchView(ViewIds.gv_tvTotal))
            hide(fetchView(ViewIds.gv_label_total))
            hide(fetchView(ViewIds.gv_v_tax))
        }
        // Markup-priced receipts hide the whole gross panel that was just shown.
        if (lk.isMarkupPrice) {
            hide(fetchView(ViewIds.scvGrossView))
        }

        (fetchView(ViewIds.tvBasicFee) as TextView).text = CurrencyFormatter.format(cur, lk.basicFare)
        // The basic fare row stays visible only when the driver may edit it; the next statement
        // also disables it when editing is off.
        if (!lk.isEditBasicFareEnable) {
            hide(fetchView(ViewIds.tvBasicFee))
            hide(fetchView(ViewIds.tvBasicFeeTitle))
            hide(fetchView(ViewIds.viewBasicFee))
        }
        (fetchView(ViewIds.tvBasicFee) as TextView).isEnabled = lk.isEditBasicFareEnable
        // Surcharge rows and the save button are always hidden in this panel.
        hide(fetchView(ViewIds.tvSurcharge))
        hide(fetchView(ViewIds.tvSurchargeTitle))
        hide(fetchView(ViewIds.viewSurcharge))
        hide(fetchView(ViewIds.btn_save))
        // The toll row needs both an active and an editable toll; for service types containing
        // superHelper, its label becomes the shopping bill text.
        if (lk.tollFeeActive && lk.isEditTollFeeEnable) {
            (fetchView(ViewIds.gv_tvTollFee) as TextView).isEnabled = lk.isEditTollFeeEnable
            (fetchView(ViewIds.gv_tvTollFee) as TextView).text = CurrencyFormatter.format(cur, lk.tollFeeValue)
            if (lk.carTypeService.contains("superHelper")) {
                (fetchView(ViewIds.gv_label_toll_fee) as TextView).text = getString(R.string.shopping_bill)
            }
        } else {
            hide(fetchView(ViewIds.gv_tvTollFee))
            hide(fetchView(ViewIds.gv_label_toll_fee))
            hide(fetchView(ViewIds.gv_v_toll_fee))
        }

        // The handler is set even when the row is hidden, and it passes lk.tollFee rather than the
        // displayed tollFeeValue as the dialog's starting value.
        fetchView(ViewIds.gv_tvTollFee).setOnClick { showFeeEditDialog(lk.tollFee, FeeType.TOLL, fetchView(ViewIds.gv_tvTollFee) as TextView) }

        // When editable, the switch mirrors the receipt's heavy-traffic flag; HeavyTrafficListener
        // is attached further down, after this initial value is set.
        if (lk.isEditHeavyTrafficEnable) {
            (fetchView(ViewIds.scHeavyTraffic) as SwitchCompat).isChecked = lk.isHeavyTraffic
        } else {
            hide(fetchView(ViewIds.tvHeavyTrafficTitle))
            hide(fetchView(ViewIds.scHeavyTraffic))
            hide(fetchView(ViewIds.viewHeavyTraffic))
        }
        // The override list comes first, then the book's services; the rows hide when there are no
        // services or the receipt disallows editing them.
        val services = this.bookServices ?: bl.services
        if (services.isNullOrEmpty() || !lk.editAdditionalService()) {
            hide(fetchView(ViewIds.tvAddServicesTitle))
            hide(fetchView(ViewIds.tvAddServices))
            hide(fetchView(ViewIds.imgAddService))
            hide(fetchView(ViewIds.viewAddService))
        } else {
            (fetchView(ViewIds.tvAddServices) as TextView).text = CurrencyFormatter.format(cur, lk.serviceFeeValue)
        }
        // The other-fee amount shows only when the fee is both active and editable.
        if (lk.otherFeeActive && lk.isEditOtherFeesEnable) {
            (fetchView(ViewIds.tvOtherFee) as TextView).text = CurrencyFormatter.format(cur, lk.otherFeesValue)
        } else {
            hide(fetchView(ViewIds.tvOtherFeeTitle))
            hide(fetchView(ViewIds.tvOtherFee))
            hide(fetchView(ViewIds.edtOtherFee))
            hide(fetchView(ViewIds.vEdtOtherFee))
        }
        // The note field's visibility is decided on its own, so with isEditOtherFeesNote set it is
        // shown again even after the fee block above hid it.
        if (lk.isEditOtherFeesNote) {
            (fetchView(ViewIds.edtOtherFee) as EditText).setText(lk.otherFeeDetail)
            show(fetchView(ViewIds.edtOtherFee))
        } else {
            hide(fetchView(ViewIds.edtOtherFee))
        }
        (fetchView(ViewIds.edtOtherFee) as TextView).setOnTextChanged(OtherFeeDetailListener(lk))
        (fetchView(ViewIds.tvOtherFee) as TextView).isEnabled = lk.isEditOtherFeesEnable
        (fetchView(ViewIds.gv_tvTax) as TextView).isEnabled = lk.isEditTaxEnable
        // The tax editor starts from the tax computed on the subtotal, the same value the row
        // displays.
        fetchView(ViewIds.gv_tvTax).setOnClick { showFeeEditDialog(lk.taxValueBaseOnSubTotal, FeeType.TAX, fetchView(ViewIds.gv_tvTax) as TextView) }
        // The tax row needs both an active and an editable tax, otherwise the row, its label and
        // its divider are hidden.
        if (lk.taxActive && lk.isEditTaxEnable) {
            (fetchView(ViewIds.gv_tvTax) as TextView).text = CurrencyFormatter.format(cur, lk.taxValueBaseOnSubTotal)
        } else {
            hide(fetchView(ViewIds.gv_tvTax))
            hide(fetchView(ViewIds.gv_label_tax))
            hide(fetchView(ViewIds.gv_v_tax))
        }
        // The fee click handlers are bound on every render; each one passes its TextView so the
        // edit dialog can write the new amount back.
        fetchView(ViewIds.tvBasicFee).setOnClick { showFeeEditDialog(lk.fare, FeeType.BASIC, fetchView(ViewIds.tvBasicFee) as TextView) }
        fetchView(ViewIds.tvOtherFee).setOnClick { showFeeEditDialog(lk.otherFees, FeeType.OTHER, fetchView(ViewIds.tvOtherFee) as TextView) }
        // Opens the services picker, which returns early when there is no receipt, book or service
        // list.
        fetchView(ViewIds.imgAddService).setOnClick { showAddServicesDialog() }
        (fetchView(ViewIds.scHeavyTraffic) as SwitchCompat).setOnCheckedChangeListener(HeavyTrafficListener(lk, this))
        // The subtotal row is always hidden in the gross panel.
        hide(fetchView(ViewIds.tvSubTotal))
        hide(fetchView(ViewIds.tvSubTotalTitle))
        // Car-hailing books also show elapsed duration and distance.
        if (bl.isCarHailing) {
            show(fetchView(ViewIds.cst_distance_duration))
            val droppedOffTime = bl.droppedOffTime
            val acceptDate = DateUtils.parse(droppedOffTime ?: "")
            val createdTime = bl.createdTime
            val createDate = DateUtils.parse(createdTime ?: "")
            // Sets the chronometer base so that it reads the span from creation to drop-off; a
            // book created 25 minutes before drop-off gives a base of now minus 25 minutes, so it
            // shows 25:00.
            val base = SystemClock.elapsedRealtime() - (acceptDate.time - createDate.time)
            (fetchView(ViewIds.tv_st_duration) as Chronometer).base = base
            // The unit from the view model is appended in parentheses to the distance label and is
            // also used to format the distance value.
            val unit = viewModel!!.getBookDriverDistanceUnit()
            (fetchView(ViewIds.tv_label_distance) as TextView).text = "${getString(R.string.distance)} ($unit)"
            val distance = DialogUtils.formatDistance(lk.distanceTour, unit)
            (fetchView(ViewIds.tv_st_distance) as TextView).text = distance
        }
    }

    /**
     * Asks how much cash was received, allowing from the receipt total up to that total plus
     * getCollectedValue. With a total of 20 and a collected value of 30 the range is 20 to 50: 15
     * toasts the minimum, 60 toasts one of two maximum messages, and 25 proceeds. Register trips
     * complete with the entered amount. Otherwise an amount strictly above the total opens
     * showReturnChangeDialog and anything else calls completeBook. The dialog is kept in
     * excessDialog so the return-change dialog's cancel button can reopen it.
     */
    @SuppressLint("InflateParams")
    fun showChangeDialog(testMode: Boolean, paymentType: Int?) {
        // Returns without a dialog when the fragment is detached.
        val a = activity ?: return
        val builder = ViewUtils.newDialogBuilder(a)
        val dialogView: View = layoutInflater.inflate(R.layout.input_excess_dialog, null)
        val btnConfirm = dialogView.findViewById<Button>(R.id.btnConfirm)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        val edtAmount = dialogView.findViewById<android.widget.EditText>(R.id.edtAmount)
        val imvClean = dialogView.findViewById<ImageView>(R.id.imvClean)
        val tvDescription = dialogView.findViewById<TextView>(R.id.tvDescription)
        // Register trips and other trips get different description texts.
        tvDescription.text = if (viewModel!!.isRegisterTrip) getString(R.string.msg_return_change)
        else getString(R.string.msg_return_change_in_cash_or_transferred)
        val inputLayoutAmount = dialogView.findViewById<TextInputLayout>(R.id.input_layout_amount)
        dialogView.findViewById<ImageView>(R.id.imvClean).setOnClick { edtAmount.setText("") }
        // Pre-fills with pendingAmount, which confirmPayment set to the receipt total; a null or
        // zero value leaves the field empty.
        if (pendingAmount != null && (pendingAmount != 0.0)) {
            edtAmount.setText(pendingAmount.toString())
            edtAmount.setSelection(pendingAmount.toString().length)
        }
        val total = receipt!!.getTotal(viewModel!!.getBookPreferences(receipt!!.currencyISO))
        val max = getCollectedValue()
        val maxWithTotal = max + total
        val maxTotalFormatted = CurrencyFormatter.format(receipt!!.currencyISO, maxWithTotal)
        // The hint lists the minimum (the total) and the maximum (total plus collected value).
        inputLayoutAmount.hint = getString(R.string.amount_min_max_x, CurrencyFormatter.format(receipt?.currencyISO, total), maxTotalFormatted)
        // Toggles the clear icon as the text changes.
        edtAmount.setOnTextChanged(CleanIconVisibilityAction(imvClean))
        builder.setView(dialogView)
        // Not cancelable, so only the buttons close it.
        builder.setCancelable(false)
        excessDialog = builder.create()
        btnCancel.setOnClick { excessDialog?.cancel() }
        btnConfirm.setOnClick {
            // A click after detachment is ignored, because getString and the activity-bound toasts
            // need an attached fragment.
            if (!isAdded) return@setOnClick
            // Unparseable input counts as 0.0 for the range checks.
            val enteredAmount = edtAmount.text.toString().toDoubleOrNull() ?: 0.0
            if (enteredAmount < total) {
                val msg = getString(R.string.min_amount, CurrencyFormatter.format(receipt?.currencyISO, total))
                showToast(a, msg, true)
                return@setOnClick
            }

            if (enteredAmount > maxWithTotal) {
                // Type 1 gets the message with the formatted maximum; every other type gets a
                // generic one.
                if (paymentType != null && paymentType == 1) {
                    val msg = getString(R.string.max_must_be, CurrencyFormatter.format(receipt?.currencyISO, max + total))
                    showToast(a, msg, true)
                } else {
                    val msg = getString(R.string.error_change_amount_lt_max)
                    showToast(a, msg, true)
                }
                return@setOnClick
            }
            // Register trips send the amount straight away with awaitResponse false, so
            // completeBook shows no confirmation dialog.
            if (viewModel!!.isRegisterTrip) {
                completeBook(testMode, paymentType, false, edtAmount.text.toString().toDoubleOrNull())
            } else {
                // Stored so that showReturnChangeDialog reads the same figure; the completeBook
                // calls below re-parse the text and pass the same value.
                pendingAmount = edtAmount.text.toString().toDoubleOrNull()
                if (pendingAmount != null) {
                    // Only an amount strictly above the total means change is due: with a total of
                    // 20, 25 opens the return-change options for 5, while 20 completes directly.
                    if (pendingAmount!! > total) {
                        showReturnChangeDialog(testMode, paymentType, pendingAmount)
                    } else {
                        completeBook(testMode, paymentType, false, edtAmount.text.toString().toDoubleOrNull())
                    }
                } else {
                    completeBook(testMode, paymentType, false, edtAmount.text.toString().toDoubleOrNull())
                }
            }
            // Runs after any follow-up dialog has opened, so this dialog closes either way; the
            // return-change cancel button shows this same instance again.
            excessDialog?.cancel()
        }
        excessDialog?.show()
    }

    /**
     * Builds the emergency dialog, with a help-centre button, a list of emergency contacts and a
     * police or command-centre button. It returns early while an earlier SOS dialog is still
     * showing, so repeated taps do not stack dialogs. Tapping a contact reports the current
     * location and dials that contact's number.
     */
    @SuppressLint("InflateParams")
    internal fun showSosDialog() {
        if (sosDialog?.isShowing == true) return
        val a = activity ?: return
        val builder = ViewUtils.newDialogBuilder(a)
        val dialogView: View = layoutInflater.inflate(R.layout.sos_dialog, null)
        val btnCallPolice = dialogView.findViewById<Button>(R.id.btnCallPolice)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        val btnCommandCenter = dialogView.findViewById<Button>(R.id.btnCommandCenter)
        // The command-centre button hides only when the driver is both unverified and not an
        // online service.
        if (!viewModel!!.isDriverVerified && !viewModel!!.isOnlineService) {
            hide(btnCommandCenter)
        }
        btnCommandCenter.setOnClick {
            // Opens the help-centre page with the driver's email and token, marked as coming from
            // a trip.
            openWebPage(viewModel!!.getDriverEmail(), viewModel!!.getDriverToken(),
                    getString(R.string.help_centre), viewModel!!.isOnlineService, fromTrip = true)
        }
        // hasPolicePhone also refreshes policePhone, so it runs before the label choice reads that
        // field.
        val hasPhone = hasPolicePhone()
        emergenciesView = dialogView.findViewById(R.id.rvEmergenciesContact)
        emergenciesView?.let { rv ->
            rv.layoutManager = LinearLayoutManager(rv.context)
            rv.adapter = EmergencyContactAdapter(emergencyContacts) { onEmergencyContactClick(it) }
        }

        if (hasPhone) {
            // When hasPhone is true, policePhone is already non-empty, so this yields the police
            // label; every other branch gives the command-centre label.
            val btnText = if (policePhone != null) {
                if (policePhone?.isNotEmpty() == true) {
                    getString(R.string.police)
                } else {
                    getString(R.string.notify_command_center)
                }
            } else {
                getString(R.string.notify_command_center)
            }
            btnCallPolice.text = btnText
        } else {
            btnCallPolice.text = getString(R.string.notify_command_center)
        }
        builder.setView(dialogView)
        builder.setCancelable(false)
        sosDialog = builder.create()
        // Every press sends the location to the command centre through requestLocation; with a
        // phone number it then closes the dialog and dials, and without one it only closes the
        // dialog.
        btnCallPolice.setOnClick {
            requestLocation()
            if (hasPhone) {
                showErrorToast(policePhone)
            } else {
                sosDialog?.cancel()
            }
        }
        btnCancel.setOnClick { sosDialog?.cancel() }
        sosDialog?.show()
    }

    /**
     * Shows the top-up amount dialog, pre-filled with max minus topUp rounded to the currency's
     * configured digits (2 when absent) and rounding mode; a max of 50 and a topUp of 12.5
     * pre-fill 37.5. The computed amount goes to TopUpClick as its min, and the min parameter goes
     * as its maxTopUp; the hint lists them in that same order. Cancel dismisses, and confirm
     * validation lives in TopUpClick.
     */
    internal fun showExcessDialog(topUp: Double, min: Double, max: Double) {
        val a = activity ?: return
        val builder = ViewUtils.newDialogBuilder(a)
        val dialogView: View = layoutInflater.inflate(R.layout.input_excess_dialog, null)
        val btnConfirm = dialogView.findViewById<Button>(R.id.btnConfirm)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        val edtAmount = dialogView.findViewById<android.widget.EditText>(R.id.edtAmount)
        val imvClean = dialogView.findViewById<ImageView>(R.id.imvClean)
        val tvDescription = dialogView.findViewById<TextView>(R.id.tvDescription)
        val inputLayoutAmount = dialogView.findViewById<TextInputLayout>(R.id.input_layout_amount)
        dialogView.findViewById<ImageView>(R.id.imvClean).setOnClick { edtAmount.setText("") }
        // Requires both a loaded receipt and its currency code, since both are force-unwrapped.
        val config = viewModel!!.getBookPreferences(receipt!!.currencyISO!!)
        val amount = CurrencyFormatter.roundWithMode(
                max - topUp,
                config?.digits ?: 2,
                config?.mode
        )
        // A zero amount leaves the field empty instead of showing 0.0.
        if (amount != 0.0) {
            edtAmount.setText(amount.toString())
            edtAmount.setSelection(amount.toString().length)
        }
        // The description is parsed as compact HTML, so markup in the string resource is rendered.
        if (viewModel!!.isRegisterTrip) {
            tvDescription.text = StringHelper.toSpanned(getString(R.string.msg_enter_amount_to_transferred), Html.FROM_HTML_MODE_COMPACT)
        } else tvDescription.text = StringHelper.toSpanned(getString(R.string.msg_return_change_in_cash_or_transferred), Html.FROM_HTML_MODE_COMPACT)
        inputLayoutAmount.hint = getString(R.string.amount_min_max_x,
                CurrencyFormatter.format(receipt?.currencyISO, amount), CurrencyFormatter.format(receipt?.currencyISO, min))
        edtAmount.setOnTextChanged(CleanIconVisibilityAction(imvClean))
        builder.setView(dialogView)
        builder.setCancelable(false)
        // show() creates and displays the dialog in one step, giving the handlers below the
        // instance they close.
        val dialog = builder.show()
        btnCancel.setOnClick(DialogDismissClick(dialog))
        btnConfirm.setOnClick(
                TopUpClick(
                        edtAmount = edtAmount,
                        min = amount,
                        activity = a,
                        fragment = this,
                        maxTopUp = min,
                        dialog = dialog,
                        total = max,
                        paxBalance = topUp
                )
        )
    }

    /**
     * Starts the 30-second lock on the payment buttons, which callers disable beforehand. Every
     * second it writes the other-methods label with the remaining seconds onto btnCall; when time
     * runs out it re-enables every non-null button and restores the plain label. Callers pass the
     * buttons positionally, so the countdown text lands on whichever button is passed second.
     * TimeUnit truncates, so 29,999 ms remaining shows "(29)".
     */
    internal fun startPaymentCountdown(tvMethod: Button?, btnCall: Button?,
                                      btnNotify: Button?, btnWaitForPassenger: Button?,
                                      tvDescription: Button?, tvEmailMethod: Button?,
                                      duration: Long = 30000) {
        // Cancels any running timer first, so only one countdown drives the buttons.
        countdownTimer?.cancel()
        countdownTimer = object : CountDownTimer(duration, 1000) {
            override fun onFinish() {
                btnCall?.isEnabled = true
                tvMethod?.isEnabled = true
                btnNotify?.isEnabled = true
                btnWaitForPassenger?.isEnabled = true
                tvDescription?.isEnabled = true
                tvEmailMethod?.isEnabled = true
                // At the end the label loses its seconds suffix.
                btnCall?.setText(R.string.other_methods)
            }

            override fun onTick(millisUntilFinished: Long) {
                // Ticks after detachment are skipped, because getString needs an attached context.
                if (activity == null) return
                val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                val formattedTime = String.format("%s (%02d)", getString(R.string.other_methods), seconds)
                btnCall?.text = formattedTime
            }
        }.start()
    }

    override fun getLayoutResId(): Int =
        R.layout.payment_frag

    /**
     * Back collapses an expanded sub-total sheet and consumes the press; otherwise it returns
     * false so the host handles it.
     */
    override fun onBackPressed() = if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        true
    } else false

    /**
     * Opens the bookings screen with the completed message without finishing the host, unlike
     * openMainScreen.
     */
    private fun openBooksScreen() {
        val a = activity ?: return
        startActivity(BooksActivity.createIntent(a, bookId, getString(R.string.book_completed)))
    }

    /**
     * Finishes the host so the payment screen leaves the back stack.
     */
    private fun openMainScreen() {
        val a = activity ?: return
        a.startActivity(MainActivity.createIntent(a, false))
        a.finish()
    }

    /**
     * Stores the receipt under bookId before replacing the sheet content, since the sub-total
     * fragment is given only the bookId. It then expands the sheet; the receipt-saved observer in
     * onViewCreated later collapses it and reloads the cached receipt.
     */
    private fun showTipSheet() {
        val receipt = this.receipt ?: return
        viewModel!!.storeReceipt(bookId, receipt, true)
        val fragment = PaymentSubTotalFragment().also {
            it.bookId = bookId
        }
        childFragmentManager.beginTransaction().replace(R.id.contain_sub, fragment).commit()
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Takes the first entry of the view model's booking list whose currency matches the receipt,
     * cast to CreditWallet, and returns its value; a null list or no match gives 0.0.
     */
    internal fun getCollectedValue(): Double {
        val coll = viewModel!!.getBookingList() ?: return 0.0
        return (coll.find { it?.currencyISO == receipt!!.currencyISO } as CreditWallet?)?.value
                ?: 0.0
    }

    /**
     * True only when cash is enabled, the type is 1, bookFrom is not one of the listed sources and
     * typeBooking is asap or reservation. Type 1 from "Web booking" gives false, so confirmPayment
     * completes directly. A null bookFrom passes the source check, while a null typeBooking fails.
     */
    private fun isReturnChangeNeeded(paymentType: Int?): Boolean {
        val listBookFrom = listOf("CC", "Partner", "mDispatcher", "Kiosk", "API", "dmc", "corp", "Car-hailing", "Web booking")
        val listTypeBooking = listOf("asap", "reservation")
        if (viewModel!!.isCashEnabled() && paymentType != null && paymentType == 1
                && !listBookFrom.contains(receipt?.bookFrom) && listTypeBooking.contains(receipt?.typeBooking)
        ) {
            return true
        }
        return false
    }

    /**
     * Closes the SOS dialog and dials msg when it is non-empty; a null or empty msg only closes
     * the dialog.
     */
    private fun showErrorToast(msg: String?) {
        sosDialog?.dismiss()
        if (msg?.isNotEmpty() == true) {
            callPhone(msg)
        }
    }

    /**
     * Sends the coordinates and bookId to the command centre once a location arrives; a null
     * location or a detached fragment sends nothing.
     */
    private fun requestLocation() {
        requestLocation { location ->
            if (location != null && isAdded) {
                viewModel?.callSosToCc(location.latitude, location.longitude, bookId)
            }
        }
    }

    /**
     * The SOS icons are visible only while the view model reports tracking; a null view model
     * counts as not tracking.
     */
    private fun updateSosButtons() {
        if (viewModel?.isTracking == true) {
            show(fetchView(ViewIds.imgSOS))
            show(fetchView(ViewIds.imgSOS2))
        } else {
            hide(fetchView(ViewIds.imgSOS))
            hide(fetchView(ViewIds.imgSOS2))
        }
    }

    /**
     * Writes the current total into both total views even when the check then fails, and only then
     * compares it with the limit. With a limit of 100, a total of 120 shows the over-limit message
     * and returns false, while 100 passes because the test is strictly greater. A null receipt or
     * a detached fragment returns false.
     */
    private fun checkPaymentLimit(): Boolean {
        val ubm = receipt ?: return false
        val total = ubm.getTotal(viewModel!!.getBookPreferences(ubm.currencyISO))
        (fetchView(ViewIds.tvTotal) as TextView).text = CurrencyFormatter.format(ubm.currencyISO, total)
        (fetchView(ViewIds.gv_tvTotal) as TextView).text = CurrencyFormatter.format(ubm.currencyISO, total)
        val a = activity ?: return false
        if (viewModel!!.isPaymentLimitEnabled()) {
            val limit = viewModel!!.getPaymentLimit(ubm.currencyISO)
            if (total > limit) {
                val msg = getString(R.string.payment_over_limit, CurrencyFormatter.format(ubm.currencyISO, limit))
                showMessage(a, msg)
                return false
            }
        }
        return true
    }

    /**
     * Shared entry for the complete buttons and type-change events; when change may be due, it
     * seeds pendingAmount with the total before the change dialog pre-fills from it.
     */
    internal fun confirmPayment(testMode: Boolean = false, paymentType: Int?, awaitResponse: Boolean? = null) {
        if (isReturnChangeNeeded(paymentType)) {
            pendingAmount = this.receipt!!.getTotal(viewModel!!.getBookPreferences(receipt!!.currencyISO))
            showChangeDialog(testMode, paymentType)
        } else {
            completeBook(testMode, paymentType, awaitResponse)
        }
    }

    /**
     * Delivery completion, used when no receipt is loaded. It observes the view model's result
     * pair, ignoring other bookIds. A CompleteResponse in the second slot opens the failure sheet
     * with its code and response, and an Int equal to the recipient's order opens the bookings
     * screen; any other value is ignored. Each call adds another observer.
     */
    private fun submitPayment(testMode: Boolean = false, paymentType: Int?) {
        val ptp = toPaymentCategory(paymentType)
        val bl = viewModel!!.findBook(bookId) ?: return
        // Gives an empty object when the book has no eta fare, and that empty object is still
        // sent.
        val json = buildEtaPaymentJson(bl, ptp, testMode)
        viewModel!!.completeDeliveryBook(bl, json, recipient).observe(viewLifecycleOwner) {
            if (bookId == it.first) {
                if (it.second is CompleteResponse) {
                    showPaymentFailedDialog(PaymentResponse().also { p ->
                        p.returnCode = (it.second as CompleteResponse).returnCode
                        p.response = (it.second as CompleteResponse).response
                    })
                } else {
                    if ((it.second as? Int) == recipient?.order) {
                        openBooksScreen()
                    }
                }
            }
        }
    }

    /**
     * Chooses the edit dialog's title and tells FeeEditClick which receipt field to change; TIP is
     * used only by the tip row.
     */
    enum class FeeType {
        BASIC, TOLL, TIP, TAX, OTHER
    }

    /**
     * Sends the completion request built from the receipt. A null receipt switches to
     * submitPayment, and a failed limit check stops after its message. With awaitResponse null the
     * driver confirms first, and the JSON is built only on confirm, so it reflects the receipt at
     * that moment. A non-null awaitResponse, true or false, sends immediately. Car-hailing
     * bookings with type 1 or 6 get type-specific confirm texts.
     */
    internal fun completeBook(testMode: Boolean = false, paymentType: Int?, awaitResponse: Boolean? = null,
                             receivedAmount: Double? = null, transferredAmount: Double? = null) {
        val ubm = this.receipt
        if (ubm == null) {
            submitPayment(testMode, paymentType)
            return
        }
        if (!checkPaymentLimit()) return
        val messageConfirm = if (ubm.bookFrom.equals("Car-hailing", ignoreCase = true)) {
            when (paymentType) {
                1 -> R.string.confirm_complete_cash
                6 -> R.string.confirm_complete_external_card
                else -> R.string.confirm_complete
            }
        } else R.string.confirm_complete
        // The mapped category goes into the JSON, while the raw type only chooses the confirm
        // text.
        val ptp = toPaymentCategory(paymentType)
        if (awaitResponse == null) {
            activity?.let {
                ViewUtils.showConfirmDialog(it, messageConfirm) {
                    // The confirm callback can arrive after detachment, so it checks isAdded
                    // before touching the view model.
                    if (isAdded) {
                        val json = buildPaymentJson(ptp, testMode, receivedAmount, transferredAmount)
                        viewModel!!.completeBook(json)
                    }
                }
            }
        } else {
            val json = buildPaymentJson(ptp, testMode, receivedAmount, transferredAmount)
            viewModel!!.completeBook(json)
        }
    }

    /**
     * Opens the amount editor for one fee and closes any editor already showing. The field is
     * pre-filled from oldValue with a trailing ".0" removed: 12.0 becomes "12", 12.5 stays "12.5",
     * and zero or a negative value gives an empty field. Saving goes through FeeEditClick, and
     * cancelling goes through DialogCancelRefreshClick, which is handed the fragment.
     */
    @SuppressLint("InflateParams")
    private fun showFeeEditDialog(oldValue: Double, type: FeeType, view: TextView) {
        if (receipt == null) return
        if (feeEditDialog != null) {
            if (feeEditDialog?.isShowing == true) feeEditDialog?.cancel()
        }
        val dialogView = layoutInflater.inflate(R.layout.payment_edit_dialog, null)
        val tvTitle = dialogView.findViewById<TextView>(R.id.tvTitle)
        val unit = if (oldValue > 0) "$oldValue" else ""
        val value = if (unit.endsWith(".0")) unit.replace(".0", "") else unit
        val edtOtherFee = dialogView.findViewById<android.widget.EditText>(R.id.edtOtherFee)
        val btnEdit = dialogView.findViewById<View>(R.id.btnEdit)
        val btnCancel = dialogView.findViewById<View>(R.id.btnCancel)
        val imvClean = dialogView.findViewById<View>(R.id.imvClean)
        // The input-limit flag applies only to TOLL and OTHER, while tollFeeDriverCanInput is read
        // from the toll settings for every type.
        val tollFeeLimitDriverInputActive = when (type) {
            FeeType.TOLL -> receipt!!.tollFeeLimitDriverInputActive
            FeeType.OTHER -> receipt!!.otherFeeLimitDriverInputActive
            else -> false
        }
        val tollFeeDriverCanInput = receipt!!.tollFeeDriverCanInput
        imvClean.setOnClick { edtOtherFee.setText("") }
        // Toll is titled as the shopping bill for superHelper service types.
        val title = when (type) {
            FeeType.TOLL -> {
                if (receipt!!.carTypeService.contains("superHelper")) getString(R.string.shopping_bill)
                else getString(R.string.toll_fee)
            }
            FeeType.OTHER -> getString(R.string.other_fees)
            FeeType.BASIC -> getString(R.string.basic_fare)
            FeeType.TIP -> getString(R.string.tip)
            FeeType.TAX -> getString(R.string.tax)
        }
        tvTitle.text = title
        // The listener is attached before setText, so the pre-filled value already drives the edit
        // button's enabled state.
        edtOtherFee.setOnTextChanged(EditButtonEnabler(btnEdit, tollFeeLimitDriverInputActive, tollFeeDriverCanInput))
        edtOtherFee.setText(value)
        edtOtherFee.setSelection(value.length)
        // A detached fragment returns here after inflating, and nothing is shown.
        val dg = activity?.let { ViewUtils.newDialogBuilder(it) }
        if (dg == null) return
        dg.setView(dialogView)
        val dialog = dg.show()
        // FeeEditClick gets the row's TextView so it can write the new amount back.
        btnEdit.setOnClick(FeeEditClick(edtOtherFee, type, this@PaymentFragment, view, dialog))
        btnCancel.setOnClick(DialogCancelRefreshClick(dialog, this@PaymentFragment))
        // Kept for onFeeEditEvent and for the next call, both of which cancel it.
        feeEditDialog = dialog
        showKeyboard(edtOtherFee)
    }

    /**
     * Refreshes policePhone from the driver name, falling back to the driver currency when that is
     * an empty string; returns true when the result is non-empty.
     */
    private fun hasPolicePhone(): Boolean {
        policePhone = viewModel?.getDriverName()
        if (policePhone != null) {
            if (policePhone?.isEmpty() == true) policePhone = viewModel?.getDriverCurrency()
        }
        return policePhone?.isNotEmpty() == true
    }

    /**
     * Replaces the override list; null makes both users fall back to the book's services.
     */
    fun setBookServices(services: ArrayList<BookService>?) {
        this.bookServices = services
    }

    /**
     * Serialises only active services of the stored book, each converted with Gson and re-parsed
     * into a JSONObject; a missing book or service list gives an empty array.
     */
    private fun buildServicesJson(): JSONArray {
        val json = JSONArray()
        val bl = viewModel!!.findBook(bookId)
        val listServices = bl?.services ?: return json
        listServices.filter { it.isActive }.forEach { item ->
            json.put(JSONObject(Gson().toJson(item)))
        }
        return json
    }

    /**
     * Delivery payload built from the book's eta fare instead of a receipt; an absent eta gives an
     * empty object. org.json's put with a null value removes the key, so "order" is omitted when
     * there is no recipient. isPartialPayment carries testMode.
     */
    private fun buildEtaPaymentJson(bl: Book, paymentType: Int, testMode: Boolean): JSONObject {
        val json = JSONObject()
        val eta = bl.etaFare ?: return JSONObject()
        json.put("bookId", bookId)
        json.put("order", recipient?.order)
        json.put("paymentType", paymentType)
        json.put("driverAppVersion", "4.6.5300")
        json.put("isPartialPayment", testMode)
        json.put("currencyIOS", bl.currencyISO)
        json.put("vehicleType", bl.vehicleType)
        json.put("promoCode", eta.promoCode)
        json.put("total", eta.etaFare)
        json.put("subTotal", eta.subTotal)
        json.put("techFee", eta.techFee)
        json.put("tax", eta.tax)
        json.put("promoAmount", eta.promoAmount)
        json.put("serviceFee", eta.itemsFee)
        json.put("fare", eta.deliveryFee)
        json.put("itemValue", eta.itemValue)
        return json
    }

    /**
     * Maps the screen's payment type codes to the category codes sent in JSON: 1→0, 2 to 4→1, 5→6,
     * 6→3, 7→8, 8→9, 9→10. The listed codes 12 to 20 map to themselves, any other code passes
     * through unchanged (11 stays 11), and null gives 0.
     */
    private fun toPaymentCategory(paymentType: Int?): Int {
        return when (paymentType) {
            1 -> 0
            2, 3, 4 -> 1
            5 -> 6
            6 -> 3
            7 -> 8
            8 -> 9
            9 -> 10
            12 -> 12
            20 -> 20
            13 -> 13
            14 -> 14
            16 -> 16
            17 -> 17
            else -> paymentType ?: 0
        }
    }

    /**
     * Full completion payload; an unloaded receipt gives an empty object. receivedAmount and
     * transferredAmount are added only when non-null. The total is recomputed from the book
     * preferences at send time. Services come from the stored book's active list through
     * buildServicesJson, not from the bookServices override.
     */
    private fun buildPaymentJson(paymentType: Int, testMode: Boolean = false, receivedAmount: Double? = null, transferredAmount: Double? = null): JSONObject {
        val ubm = receipt ?: return JSONObject()
        val json = JSONObject()
        val total = ubm.getTotal(viewModel!!.getBookPreferences(ubm.currencyISO))

        if (receivedAmount != null) {
            json.put("receivedAmount", receivedAmount)
        }
        if (transferredAmount != null) {
            json.put("transferredAmount", transferredAmount)
        }

        json.put("paymentType", paymentType)

        // The total is recomputed here, while subTotal and isMinimum below are the values
        // refreshSubTotal last wrote onto the receipt.
        json.put("total", total)
        json.put("addOnPrice", ubm.addOnPrice)
        json.put("fare", ubm.basicFare)
        json.put("heavyTraffic", ubm.heavyTrafficValue)
        json.put("airportSurcharge", ubm.airportSurchargeValue)
        json.put("promoCode", ubm.promoCode)
        json.put("currencyISO", ubm.currencyISO)
        json.put("promoAmount", ubm.promoValueBaseOnSubTotal)
        json.put("tip", ubm.tipValue)
        json.put("techFee", ubm.techFeeValue)
        json.put("rushHour", ubm.surchargeValue)
        json.put("dynamicSurcharge", ubm.dynamicSurcharge)
        json.put("partnerCommission", ubm.commissionValue)
        json.put("tax", ubm.taxValueBaseOnSubTotal)
        json.put("otherFees", ubm.otherFeesValue)
        json.put("subTotal", ubm.subTotal)
        // Current only if refreshSubTotal ran after the last fee change.
        json.put("isMinimum", ubm.isMinimum)
        json.put("otherFeesDetails", ubm.otherFeeDetail)
        json.put("tollFee", ubm.tollFeeValue)
        json.put("serviceFee", ubm.serviceFeeValue)
        json.put("services", buildServicesJson())
        json.put("pricingType", ubm.pricingType)

        json.put("bookId", ubm.bookId)
        json.put("isPartialPayment", testMode)

        json.put("driverAppVersion", "4.6.5300")

        return json
    }

    /**
     * Returns the label resource for paymentType, and as a side effect hides both method labels
     * when that resource is 0.
     */
    private fun getPaymentTextRes(): Int {
        val status = Book.paymentCategory(paymentType)
        if (status == 0) {
            hide(fetchView(ViewIds.tvPaymentMethod))
            hide(fetchView(ViewIds.tvPaymentMethod2))
        }
        return status
    }

    /**
     * Each call adds an observer tied to the view lifecycle; it is called from onViewCreated when
     * nothing is cached, and after activity result 103.
     */
    private fun observeBookReceipt() {
        viewModel!!.getReceipt(bookId).observe(viewLifecycleOwner) { lk ->
            onReceiptUpdated(lk)
        }
    }

    /**
     * Once a location arrives, observes nearby places with BookingChangeObserver; both SOS icons
     * start this.
     */
    private fun observeLocation() {
        requestLocation { location ->
            if (location != null && isAdded) {
                viewModel?.getNearbyPlace(location.latitude, location.longitude)?.observe(viewLifecycleOwner,
                        BookingChangeObserver(this))
            }
        }
    }

    /**
     * Prefers the receipt total, then the book's eta fare, then 0.0.
     */
    internal fun getDisplayTotal(): Double = receipt?.getTotal(viewModel!!.getBookPreferences(receipt?.currencyISO)) ?: viewModel!!.findBook(bookId)?.etaFare?.etaFare ?: 0.0

    /**
     * Main renderer for the receipt screen. It first records paidTotal, looks up the book and
     * tints the method label. It then draws the gross panel when allowed, the passenger panel when
     * syncing or when pricingType is 1, and otherwise the plain price panel. After that it fills
     * or hides each fee row, wires the edit clicks, and sets up the car-hailing and superHelper
     * buttons.
     */
    internal fun refreshReceiptView() {
        val lk = receipt ?: return

        // A total of 50 with 20 remaining gives a paid total of 30.
        paidTotal = lk.total - lk.remainingAmount

        // A missing book stops here, after paidTotal has been updated but before any view changes.
        val bl = viewModel!!.findBook(lk.bookId!!) ?: return

        //refresh UI
        fetchView(ViewIds.tvPaymentMethod).setBackgroundTint(if (bl.isOfflinePayment()) {
            // Offline payments get a green tint and text colour, all other payments blue.
            R.color.green_30
        } else R.color.blue_30)
        (fetchView(ViewIds.tvPaymentMethod) as TextView).setTextColor(
                getColorCompat(requireContext(), if (bl.isOfflinePayment()) {
                    R.color.green_2
                } else R.color.text_blue)
        )
        // Syncing suppresses the gross panel even when the book asks for gross earnings.
        val isSyncing = viewModel!!.isSyncing
        val isGross = !isSyncing && (bl.isShowGrossEarning(true) || bl.isCarHailing)
        if (isGross) {
            renderReceipt(bl, lk)
        }
        // Copied onto the receipt after renderReceipt has already run for this pass.
        lk.promoCustomerType = bl.promoCustomerType
        // Syncing or pricing type 1 reveals the passenger panel with name, pickup and
        // destinations.
        if ((isSyncing) || lk.pricingType == 1) {
            show(fetchView(ViewIds.ctlForHidePrice))
            (fetchView(ViewIds.tvFullNamePsg) as TextView).text = lk.psgName
            (fetchView(ViewIds.tvDestination) as TextView).text = lk.destination
            (fetchView(ViewIds.tvPickup) as TextView).text = lk.pickup
            // Only the first extra destination is shown, and the destination icon switches to the
            // secondary marker.
            if (!lk.extraDestination.isNullOrEmpty()) {
                show(fetchView(ViewIds.tvExDestination))
                (fetchView(ViewIds.tvExDestination) as TextView).text = lk.extraDestination!![0].address
                (fetchView(ViewIds.tvDestination) as TextView)
                        .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_des_2, 0, 0, 0)
            }
            // Skips empty and default avatars; the image address is getDriverPhone() followed by
            // the avatar path, and a placeholder shows until it loads.
            if (!lk.passengerAvatar.isNullOrEmpty() && "images/avatar/avatarDefault.png" != lk.passengerAvatar) {
                val request = Glide.with(requireContext())
                        .load(viewModel!!.getDriverPhone() + lk.passengerAvatar)
                        .asBitmap()
                request.listener(ImageLoadListener())
                request.placeholder(R.drawable.psg_avatar_default)
                request.into(fetchView(ViewIds.imgAvatar) as ImageView)
            }
        } else {
            // Outside the gross panel the top section shows, and the price section shows only for
            // receipts without markup pricing.
            if (!isGross) {
                show(fetchView(ViewIds.ctlTop))
                if (!lk.isMarkupPrice) {
                    show(fetchView(ViewIds.scvPrice))
                }
            }
        }

        (fetchView(ViewIds.tvBookId) as TextView).text = String.format("#%s", bookId)
        (fetchView(ViewIds.tvBookId2) as TextView).text = String.format("#%s", bookId)

        // On the gross path, renderReceipt has already run these two steps, so they run twice.
        updatePaymentMethodLabel()
        val cur = lk.currencyISO
        refreshSubTotal()

        // The airport row shows only when active with a positive amount; the same rule holds for
        // meet-driver, tech fee, tax and tip below.
        if (lk.airportActive && lk.airportSurchargeValue > 0) {
            (fetchView(ViewIds.tvAirPortFee) as TextView).text = CurrencyFormatter.format(cur, lk.airportSurchargeValue)
        } else {
            hide(fetchView(ViewIds.tvAirPortFee))
            hide(fetchView(ViewIds.label_airport_fee))
            hide(fetchView(ViewIds.v_airport_fee))
        }
        if (lk.meetDriverActive && lk.meetDriverFeeValue > 0) {
            (fetchView(ViewIds.tvMeetDriver) as TextView).text = CurrencyFormatter.format(cur, lk.meetDriverFeeValue)
        } else {
            hide(fetchView(ViewIds.tvMeetDriver))
            hide(fetchView(ViewIds.label_meet_driver))
            hide(fetchView(ViewIds.v_meet_driver))
        }
        // Unlike the gross panel, this toll row shows whenever toll is active; being editable only
        // controls whether it is enabled.
        if (lk.tollFeeActive) {
            (fetchView(ViewIds.tvTollFee) as TextView).isEnabled = lk.isEditTollFeeEnable
            (fetchView(ViewIds.tvTollFee) as TextView).text = CurrencyFormatter.format(cur, lk.tollFeeValue)
            if (lk.carTypeService.contains("superHelper")) {
                (fetchView(ViewIds.label_toll_fee) as TextView).text = getString(R.string.shopping_bill)
            }
        } else {
            hide(fetchView(ViewIds.tvTollFee))
            hide(fetchView(ViewIds.label_toll_fee))
            hide(fetchView(ViewIds.v_toll_fee))
        }
        if (lk.techFeeActive && lk.techFeeValue > 0) {
            (fetchView(ViewIds.tvTechFee) as TextView).text = CurrencyFormatter.format(cur, lk.techFeeValue)
        } else {
            hide(fetchView(ViewIds.tvTechFee))
            hide(fetchView(ViewIds.label_tech_fee))
            hide(fetchView(ViewIds.v_tech_fee))
        }
        // The booking-fee row also shows for Partner and mDispatcher sources (case-insensitive),
        // and it displays the commission value.
        if (lk.isBookingFeeActive || "Partner".equals(lk.bookFrom, true) || "mDispatcher".equals(lk.bookFrom, true)) {
            (fetchView(ViewIds.tvBookingFee) as TextView).text = CurrencyFormatter.format(cur, lk.commissionValue)
        } else {
            hide(fetchView(ViewIds.tvBookingFee))
            hide(fetchView(ViewIds.label_book_fee))
            hide(fetchView(ViewIds.v_book_fee))
        }

        (fetchView(ViewIds.tvTax) as TextView).isEnabled = lk.isEditTaxEnable
        if (lk.taxActive && lk.taxValueBaseOnSubTotal > 0) {
            (fetchView(ViewIds.tvTax) as TextView).text = CurrencyFormatter.format(cur, lk.taxValueBaseOnSubTotal)
        } else {
            hide(fetchView(ViewIds.tvTax))
            hide(fetchView(ViewIds.label_tax))
            hide(fetchView(ViewIds.v_tax))
        }

        (fetchView(ViewIds.tvTip) as TextView).isEnabled = lk.isEditTipEnable
        if (lk.tipActive && lk.tipValue > 0) {
            (fetchView(ViewIds.tvTip) as TextView).text = CurrencyFormatter.format(cur, lk.tipValue)
        } else {
            hide(fetchView(ViewIds.tvTip))
            hide(fetchView(ViewIds.label_tip))
            hide(fetchView(ViewIds.v_tip))
        }
        hide(fetchView(ViewIds.imgSubTotal))
        // Founder-fund receipts hide the promo row; the positive-promo branch below only sets text
        // and never shows it again.
        if (lk.isFounderFund) {
            hide(fetchView(ViewIds.tvPromo))
            hide(fetchView(ViewIds.label_promo))
        }
        if (lk.promoValueBaseOnSubTotal > 0) {
            (fetchView(ViewIds.tvPromo) as TextView).text = "-${CurrencyFormatter.format(cur, lk.promoValueBaseOnSubTotal)}"
        } else {
            hide(fetchView(ViewIds.tvPromo))
            hide(fetchView(ViewIds.label_promo))
        }

        // Both the subtotal icon and the subtotal amount open the sub-total sheet, although the
        // icon itself was just hidden.
        fetchView(ViewIds.imgSubTotal).setOnClick { showTipSheet() }
        fetchView(ViewIds.tvSubTotal).setOnClick { showTipSheet() }
        (fetchView(ViewIds.tvSubTotal) as TextView).isEnabled = lk.subTotalEditable

        // These fee editors start from the same values the rows display, except toll, which starts
        // from lk.tollFee.
        fetchView(ViewIds.tvTax).setOnClick { showFeeEditDialog(lk.taxValueBaseOnSubTotal, FeeType.TAX, fetchView(ViewIds.tvTax) as TextView) }
        fetchView(ViewIds.tvTip).setOnClick { showFeeEditDialog(lk.tipValue, FeeType.TIP, fetchView(ViewIds.tvTip) as TextView) }
        fetchView(ViewIds.tvTollFee).setOnClick { showFeeEditDialog(lk.tollFee, FeeType.TOLL, fetchView(ViewIds.tvTollFee) as TextView) }

        //Car-hailing
        if ("Car-hailing".equals(lk.bookFrom, ignoreCase = true)) {
            // Car-hailing hides the normal complete button and shows the cash and fleet-card
            // buttons only for active gateways of those types.
            hide(fetchView(ViewIds.tvPaymentCompleted))
            viewModel!!.getGatewayConfigs()?.forEach {
                if (it.isActive) {
                    when (it.type) {
                        "cash" -> show(fetchView(ViewIds.btn_complete_cash))
                        "fleetCard" -> show(fetchView(ViewIds.btn_complete_ex))
                    }
                }
            }
        }

        //superHelper
        if (bl.superHelper) {
            // superHelper books get call and message actions.
            show(fetchView(ViewIds.llAction))
            fetchView(ViewIds.btn_call).setOnClick {
                callPhone(bl.psgPhone)
            }
            // Case-sensitive here, unlike the other source checks in this class.
            if ("CC".equals(bl.bookFrom, ignoreCase = false)) {
                hide(fetchView(ViewIds.btn_message))
            } else {
                show(fetchView(ViewIds.btn_message))
                fetchView(ViewIds.btn_message).setOnClick {
                    startActivityForResult(MessagesActivity.createIntent(requireContext(), bl.bookId), 1001)
                }
            }
        } else {
            // Other books hide the action row.
            hide(fetchView(ViewIds.llAction))
        }
    }

    /**
     * Replaces the container with the delivery completion fragment for this drop; a null tabSize
     * becomes 0.
     */
    private fun showDeliveryFragment(recipient: DeliveryInfo.Recipient?) {
        show(fetchView(ViewIds.flContainer))
        val displayFragment = DeliveryCompletedFragment.factory.newInstance(bookId, recipient, tabSize ?: 0)
        childFragmentManager.beginTransaction().replace(R.id.flContainer, displayFragment).commit()
    }

    /**
     * Same lookup as getCollectedValue, but over the view model's unassigned-jobs list.
     */
    internal fun getTopUpValue(): Double {
        val coll = viewModel!!.getUnassignedJobs() ?: return 0.0
        return (coll.find { it?.currencyISO == receipt!!.currencyISO } as CreditWallet?)?.value
                ?: 0.0
    }

    /**
     * Closes an open fee editor whenever the event arrives, whatever its contents.
     */
    @Subscribe
    fun onFeeEditEvent(msg: FeeEditEvent) {
        if (feeEditDialog != null) {
            if (feeEditDialog?.isShowing == true) feeEditDialog?.cancel()
        }
    }

    /**
     * Ignores events for other bookings. Types 1, 5 and 6 replace any open failure sheet with the
     * -1 layout, which asks to complete with the new method. Other types confirm at once with
     * awaitResponse false, so no confirmation dialog is shown unless change handling intervenes.
     */
    @Subscribe
    fun onPaymentTypeChanged(event: PaymentTypeEvent) {
        if (bookId == event.bookId) {
            paymentType = event.paymentType
            updatePaymentMethodLabel()
            if (event.paymentType == 1 || event.paymentType == 5 || event.paymentType == 6) {
                paymentFailedDialog?.cancel()
                showPaymentFailedDialog(PaymentResponse().also { it.returnCode = -1 })
            } else {
                paymentFailedDialog?.cancel()
                confirmPayment(false, event.paymentType, false)
            }
        }
    }

    /**
     * 200 and 425 count as success. The ticket is stored even for another book, but only this book
     * navigates, and the message prefers changed amount, then transferred amount, then plain
     * completion; a changedAmount of 5 gives the excess text with 5. 531 and 532 show the server's
     * maximum or minimum transfer, 0.0 when missing. Every other code opens the failure sheet.
     */
    @Subscribe
    fun onPaymentResponse(xp: PaymentResponse) {
        when (xp.returnCode) {
            200, 425 -> {
                hideLoading()
                val ticketResponse = xp.response?.ticket
                // Without a ticket or ticket bookId it returns before navigation and analytics.
                val ticket = ticketResponse ?: return
                val bookId = ticket.bookId ?: return
                viewModel!!.storeTicket(ticket)
                if (this.bookId == bookId) {
                    val a = activity ?: return
                    val message: String = if (ticket.changedAmount > 0) {
                        getString(R.string.excess_success, CurrencyFormatter.format(receipt?.currencyISO, ticket.changedAmount))
                    } else if (ticket.transferredAmount > 0) {
                        getString(R.string.excess_success, CurrencyFormatter.format(receipt?.currencyISO, ticket.transferredAmount))
                    } else getString(R.string.book_completed)
                    startActivity(BooksActivity.createIntent(a, bookId, message))
                }
                // requireContext throws when detached, and that error is swallowed along with any
                // tracker failure.
                try {
                    AnalyticsTracker.getInstance(requireContext()).track("Android - Complete booking")
                } catch (ignored: Throwable) {
                }
            }
            531 -> {
                val currency = receipt?.currencyISO
                val maxTransfer = xp.response?.maxTransfer ?: 0.0
                val formattedMax = CurrencyFormatter.format(currency, maxTransfer)
                val a = activity ?: return
                showMessage(a, getString(R.string.error_max_transfer, formattedMax))
            }
            532 -> {
                val currency = receipt?.currencyISO
                val minTransfer = xp.response?.topupAmount ?: 0.0
                val formattedMin = CurrencyFormatter.format(currency, minTransfer)
                val a = activity ?: return
                showMessage(a, getString(R.string.error_min_transfer, formattedMin))
            }
            else -> showPaymentFailedDialog(xp)
        }
    }

    /**
     * Clamps the subtotal to the receipt minimum, stores it rounded to 2 digits and flags
     * isMinimum. A subTotalValue of 8 with a minimum of 10 gives 10, shows the minimum label and
     * sets isMinimum to 1; 12 gives 12 and 0; an equal value takes the minimum branch.
     * Founder-fund receipts display the subtotal net of promo. It then refreshes the balance
     * warning and returns the payment-limit check, which also rewrites the totals.
     */
    internal fun refreshSubTotal(): Boolean {
        val lk = this.receipt ?: return false
        var subTotal = lk.subTotalValue
        if (subTotal <= lk.minimum) {
            subTotal = lk.minimum
            show(fetchView(ViewIds.label_minimum))
            lk.isMinimum = 1
        } else {
            hide(fetchView(ViewIds.label_minimum))
            lk.isMinimum = 0
        }
        lk.subTotal = CurrencyFormatter.round(subTotal, 2)
        val tvSubTotal = (fetchView(ViewIds.tvSubTotal) as TextView)
        tvSubTotal.text = if (lk.isFounderFund) {
            CurrencyFormatter.format(lk.currencyISO, subTotal - lk.promoValueBaseOnSubTotal)
        } else {
            CurrencyFormatter.format(lk.currencyISO, subTotal)
        }
        updateWarningBalance()
        return checkPaymentLimit()
    }

    /**
     * Only request 103 with RESULT_OK acts, and it re-observes the receipt.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            103 -> if (resultCode == Activity.RESULT_OK) {
                observeBookReceipt()
            }
        }
    }

    /**
     * Timer and sheet are stopped before the view goes away, so their callbacks do not touch
     * destroyed views.
     */
    override fun onDestroyView() {
        paymentFailedDialog?.cancel()
        countdownTimer?.cancel()
        super.onDestroyView()
    }

    /**
     * Only the first grant result is checked; a denial does nothing, and a grant for 1221 starts
     * the location lookup.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            when (requestCode) {
                1221 -> observeLocation()
                else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * tabSize is not written here, so on restore getInt gives 0.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("bookId", bookId)
        outState.putSerializable("recipient", recipient)
        super.onSaveInstanceState(outState)
    }

    /**
     * Restores the booking context, sets up the bottom sheet and hidden panels, then loads the
     * receipt or shows the delivery fragment. It also subscribes to receipt-saved and contact
     * LiveData and binds the complete and SOS buttons. A missing book returns early, before any of
     * those listeners are bound.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            // Saved state wins over arguments; a missing bookId throws.
            bookId = savedInstanceState.getString("bookId")!!
            tabSize = savedInstanceState.getInt("tabSize")
            recipient = savedInstanceState.getSerializable("recipient") as DeliveryInfo.Recipient?
        } else {
            requireArguments().apply {
                bookId = getString("bookId")!!
                tabSize = getInt("tabSize")
                recipient = getSerializable("recipient") as DeliveryInfo.Recipient?
            }
        }

        //init bottom sheet
        behavior = BottomSheetBehavior.from(fetchView(ViewIds.contain_sub))
        // The complete buttons are enabled only while the sheet is collapsed, so payment cannot
        // start with the sub-total sheet open.
        ViewUtils.addBottomSheetCallback(behavior) { newState ->
            this.view?.findViewById<Button>(ViewIds.tvPaymentCompleted)?.isEnabled = (newState == BottomSheetBehavior.STATE_COLLAPSED)
            this.view?.findViewById<Button>(ViewIds.btn_complete_cash)?.isEnabled = (newState == BottomSheetBehavior.STATE_COLLAPSED)
            this.view?.findViewById<Button>(ViewIds.btn_complete_ex)?.isEnabled = (newState == BottomSheetBehavior.STATE_COLLAPSED)
        }
        // Panels start hidden; refreshReceiptView reveals the ones that apply.
        hide(fetchView(ViewIds.ctlTop))
        hide(fetchView(ViewIds.scvPrice))
        hide(fetchView(ViewIds.ctlForHidePrice))
        updateSosButtons()
        // Without the book, none of the observers or click handlers below are set.
        val bl = viewModel!!.findBook(bookId) ?: return
        foodOrMart = bl.isFoodOrMart
        if (bl.isDelivery) {
            (fetchView(ViewIds.tvPaymentCompleted) as Button).text = getString(R.string.complete)
            // The drop number appears only when there is more than one recipient.
            if ((bl.deliveryInfo?.recipients?.size ?: 0) > 1) {
                (fetchView(ViewIds.tvDropNumber) as TextView).text = recipient?.order?.toString()
                show(fetchView(ViewIds.tvDropNumber))
            }
            if (foodOrMart) {
                show(fetchView(ViewIds.viewBottom))
                show(fetchView(ViewIds.tvOrderDetail))
                show(fetchView(ViewIds.tvViewOrder))
                fetchView(ViewIds.tvViewOrder).setOnClick {
                    startActivity(PackageInfoActivity.createIntent(
                            requireContext(),
                            bl,
                            0,
                            true))
                }
            } else {
                hide(fetchView(ViewIds.viewBottom))
                hide(fetchView(ViewIds.tvOrderDetail))
                hide(fetchView(ViewIds.tvViewOrder))
            }
        }
        // Initial type; PaymentTypeEvent can replace it later.
        paymentType = bl.paymentType
        // A recipient skips receipt loading entirely, so receipt stays null and completion goes
        // through submitPayment.
        if (recipient != null) {
            showDeliveryFragment(recipient)
        } else {
            // A cached receipt renders at once; otherwise the LiveData delivers it, or a null from
            // it returns to the main screen.
            val receipt = viewModel!!.getCachedReceipt(bookId)
            if (receipt != null) {
                this.receipt = receipt
                refreshReceiptView()
            } else {
                observeBookReceipt()
            }
        }

        // Same fill as hasPolicePhone, so policePhone is set before any SOS dialog is built.
        policePhone = viewModel?.getDriverName()
        if (policePhone != null) {
            if (policePhone?.isEmpty() == true) policePhone = viewModel?.getDriverCurrency()
        }
        viewLifecycleOwner.let { lo ->
            viewModel?.let { vm ->
                vm.getReceiptSavedEvent().observe(lo) {
                    // A true event reloads the cached receipt and relabels the complete button;
                    // any event collapses the sheet.
                    if (it == true) {
                        val r = viewModel!!.getCachedReceipt(bookId)
                        if (r != null) {
                            receipt = r
                            refreshReceiptView()
                        }
                        (fetchView(ViewIds.tvPaymentCompleted) as Button).setText(R.string.save_and_complete)
                    }
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }

                // A null list empties the contacts.
                vm.contacts().observe(lo) {
                    if (it != null) {
                        emergencyContacts.clear()
                        emergencyContacts.addAll(it)
                    } else {
                        emergencyContacts.clear()
                    }
                }
            }
        }

        //Add listener
        fetchView(ViewIds.tvPaymentCompleted).setOnClick {
            // Reads paymentType at press time, so a type changed by an event is used.
            confirmPayment(false, paymentType)
        }
        // The cash and fleet-card buttons always send types 1 and 6.
        fetchView(ViewIds.btn_complete_cash).setOnClick {
            confirmPayment(false, 1)
        }
        fetchView(ViewIds.btn_complete_ex).setOnClick {
            confirmPayment(false, 6)
        }
        // Both SOS icons start the nearby-place lookup.
        fetchView(ViewIds.imgSOS).setOnClick {
            observeLocation()
        }
        fetchView(ViewIds.imgSOS2).setOnClick {
            observeLocation()
        }
        hasCashPayment = viewModel!!.getGatewayConfig("cash") != null
    }

    /**
     * An update status of -1 or -2 for this book shows its message, and dismissing it goes to the
     * main screen.
     */
    @Subscribe
    fun onBookUpdate(event: BookEvent) {
        val bookNotification = event.book
        if (bookId == bookNotification.bookId) {
            val status = bookNotification.updateStatus
            if (status == -1 || status == -2) {
                val a = activity ?: return
                showMessage(a, bookNotification.msg) { openMainScreen() }
            }
        }
    }

    /**
     * Same navigation as openMainScreen, but it needs an attached context for requireContext.
     */
    private fun returnToMain() {
        activity?.startActivity(MainActivity.createIntent(requireContext(), false))
        activity?.finish()
    }

    /**
     * A receipt for another book is ignored (case-insensitive match); a null receipt leaves the
     * screen.
     */
    private fun onReceiptUpdated(data: Receipt?) {
        if (data != null) {
            if (data.bookId.equals(bookId, ignoreCase = true)) {
                receipt = data
                refreshReceiptView()
            }
        } else {
            //receipt not found
            returnToMain()
        }
    }

    /**
     * Sends the location, then closes the SOS dialog and dials the contact; a contact without a
     * phone throws.
     */
    private fun onEmergencyContactClick(contact: EmergencyContact) {
        requestLocation()
        showErrorToast(contact.phone!!.full)
    }

    /**
     * balance is the display total minus paidTotal. For type 13 with a positive balance the
     * remaining amount is shown: a total of 50 with 30 paid shows 20. A zero balance falls through
     * to the offline check, which shows the full total to collect. Otherwise all three views hide,
     * and their texts are set while hidden.
     */
    private fun updateWarningBalance() {
        // Needs a loaded receipt with a bookId, since it is force-unwrapped.
        val bl = viewModel!!.findBook(receipt?.bookId!!) ?: return
        val balance = getDisplayTotal() - paidTotal
        if (bl.paymentType != null && bl.paymentType == 13 && balance > 0) {
            show(fetchView(ViewIds.tvWarningBalance))
            hide(fetchView(ViewIds.tvSubWarning))
            show(fetchView(ViewIds.tvRemainingAmount))
            (fetchView(ViewIds.tvWarningBalance) as TextView).text = getString(R.string.collect_remaining_amount)
            (fetchView(ViewIds.tvRemainingAmount) as TextView).text = CurrencyFormatter.format(bl.currencyISO, balance)
        } else {
            if (bl.isOfflinePayment()) {
                show(fetchView(ViewIds.tvWarningBalance))
                hide(fetchView(ViewIds.tvSubWarning))
                show(fetchView(ViewIds.tvRemainingAmount))
                (fetchView(ViewIds.tvWarningBalance) as TextView).text = getText(R.string.collect_total)
                (fetchView(ViewIds.tvRemainingAmount) as TextView).text = CurrencyFormatter.format(bl.currencyISO, getDisplayTotal())
            } else {
                hide(fetchView(ViewIds.tvWarningBalance))
                hide(fetchView(ViewIds.tvSubWarning))
                hide(fetchView(ViewIds.tvRemainingAmount))
                (fetchView(ViewIds.tvWarningBalance) as TextView).text = getText(R.string.do_not_collect_cash)
                (fetchView(ViewIds.tvSubWarning) as TextView).text = getText(R.string.customer_already_paid)
            }
        }
    }

    /**
     * Disables every payment button, starts the 30-second countdown that re-enables them, and asks
     * the view model to resend the payment request. The resend carries the formatted display total
     * and auth amount, plus the response's client secret, URL, type and deep-link flag. noButton
     * is passed second to the countdown, so it carries the seconds label.
     */
    internal fun applyPaymentButtons(yesButton: Button, resendButton: Button, noButton: Button,
                                    partialButton: Button?, cashButton: Button?, topUpButton: Button?,
                                    bl: Book, returnCode: Int, xp: PaymentResponse) {
        yesButton.isEnabled = false
        resendButton.isEnabled = false
        noButton.isEnabled = false
        partialButton?.isEnabled = false
        cashButton?.isEnabled = false
        topUpButton?.isEnabled = false

        startPaymentCountdown(yesButton, noButton, partialButton, cashButton, resendButton, topUpButton, 30000)

        val resentTotal = getDisplayTotal()

        viewModel!!.resendPayment(
                bookId,
                bl.psgUserId,
                returnCode,
                CurrencyFormatter.format(bl.currencyISO, resentTotal),
                CurrencyFormatter.format(bl.currencyISO, receipt?.authAmount ?: 0.0),
                xp.response?.clientSecret,
                xp.response?.url,
                xp.response?.type,
                xp.response?.isDeepLink
        )
    }

    /**
     * A zero resource leaves the text unchanged, and getPaymentTextRes has already hidden both
     * labels.
     */
    private fun updatePaymentMethodLabel() {
        val label = getPaymentTextRes()
        if (label != 0) {
            (fetchView(ViewIds.tvPaymentMethod) as TextView).setText(label)
            (fetchView(ViewIds.tvPaymentMethod2) as TextView).setText(label)
        }
    }

    companion object {
        /**
         * Packs the arguments that onViewCreated reads; a null tabSize is stored as 0.
         */
        fun newInstance(bookId: String, recipient: DeliveryInfo.Recipient? = null,
                        tabSize: Int? = 0): PaymentFragment {
            return PaymentFragment().apply {
                arguments = Bundle().also {
                    it.putString("bookId", bookId)
                    it.putSerializable("recipient", recipient)
                    it.putInt("tabSize", tabSize ?: 0)
                }
            }
        }
    }

    /**
     * Shows the change amount and offers transfer to the passenger or a cash return. The change is
     * pendingAmount minus the total for type 1, and pendingAmount minus receivedAmount otherwise,
     * which then requires receivedAmount to be non-null. With type 1, a pending amount of 25 and a
     * total of 20 show 5.
     */
    @SuppressLint("InflateParams")
    internal fun showReturnChangeDialog(
            testMode: Boolean,
            paymentType: Int?,
            receivedAmount: Double?
    ) {
        val a = activity ?: return
        val builder = ViewUtils.newDialogBuilder(a)
        val dialogView: View = layoutInflater.inflate(R.layout.dialog_return_change, null)
        val btnReturnCash = dialogView.findViewById<Button>(R.id.btnReturnCash)
        val btnTransferToPax = dialogView.findViewById<Button>(R.id.btnTransferToPax)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        val tvTitle = dialogView.findViewById<TextView>(R.id.tvTitle)

        val totalPayment = receipt!!.getTotal(viewModel!!.getBookPreferences(receipt!!.currencyISO))
        // Shadows the field; a null pending amount returns before any dialog is built.
        val pendingAmount = pendingAmount ?: return
        val changed = if (paymentType == 1) {
            pendingAmount - totalPayment
        } else {
            pendingAmount - receivedAmount!!
        }
        tvTitle.text = (StringHelper.toSpanned(getString(R.string.msg_return_change_options, CurrencyFormatter.format(receipt!!.currencyISO, changed)), 0))
        builder.setView(dialogView)
        builder.setCancelable(false)
        returnChangeDialog = builder.create()
        // Cancel reopens the excess dialog, which showChangeDialog had cancelled, so the amount
        // can be entered again.
        btnCancel.setOnClick {
            returnChangeDialog?.cancel()
            excessDialog?.show()
        }
        // Both choices are handled by helper click classes given the fragment and payment type;
        // only the cash return also gets testMode and the received amount.
        btnTransferToPax.setOnClick(PaymentConfirmClick(paymentType, this@PaymentFragment))
        btnReturnCash.setOnClick(PartialPaymentClick(paymentType, this@PaymentFragment, testMode, receivedAmount))
        returnChangeDialog?.show()
    }

    /**
     * Needs a receipt, its book and a non-empty service list (override first). ServicesAdapter
     * lists the services, and ServiceFeeApplyClick applies the selection to the receipt and closes
     * the dialog.
     */
    @SuppressLint("InflateParams")
    private fun showAddServicesDialog() {
        val ubm = this.receipt ?: return
        val bl = viewModel!!.findBook(ubm.bookId!!) ?: return
        val serviceList = this.bookServices ?: bl.services ?: return
        if (serviceList.isEmpty()) return
        val builder = ViewUtils.newDialogBuilder(requireActivity())
        val dialogView: View = layoutInflater.inflate(R.layout.add_services_dialog, null, false)
        val rvAddService = dialogView.findViewById<RecyclerView>(R.id.rvAddService)
        val btnOk = dialogView.findViewById<Button>(R.id.btnOk)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        builder.setView(dialogView)
        rvAddService?.let { rv ->
            rv.layoutManager = LinearLayoutManager(rv.context)
            rv.adapter = ServicesAdapter(serviceList, ubm.currencyISO, false)
        }
        val dialog = builder.create()
        btnOk.setOnClick(ServiceFeeApplyClick(serviceList, this@PaymentFragment, ubm, dialog))
        btnCancel.setOnClick(AlterDialogCancelClick(dialog))
        dialog.show()
    }

    /**
     * Shows the payment failure or waiting bottom sheet for a return code, after hiding loading,
     * stopping the timer and cancelling any earlier sheet. The text is the mapped error message,
     * followed by the server message in brackets when present. The sheet is shown before the when
     * block, which then shows, hides or disables buttons for each code. It is stored only at the
     * end, so an early return leaves the already-cancelled sheet in the field.
     */
    @SuppressLint("InflateParams")
    private fun showPaymentFailedDialog(xp: PaymentResponse) {
        hideLoading()
        countdownTimer?.cancel()
        paymentFailedDialog?.cancel()
        val a = activity ?: return
        val bl = viewModel!!.findBook(bookId) ?: return
        val returnCode = xp.returnCode
        val msg = xp.response?.message
        val dialogView: View = layoutInflater.inflate(R.layout.payment_failed_dialog, null)
        val tvContentMess = dialogView.findViewById<TextView>(R.id.tv_content_mess)
        val tvWaiting = dialogView.findViewById<TextView>(R.id.tv_waiting)
        val btnYes = dialogView.findViewById<Button>(R.id.btnYes)
        val btnNo = dialogView.findViewById<Button>(R.id.btnNo)
        val btnPartial = dialogView.findViewById<Button>(R.id.btnPartial)
        val btnCash = dialogView.findViewById<Button>(R.id.btnCash)
        val btnResend = dialogView.findViewById<Button>(R.id.btn_resend)
        val btnTopUp = dialogView.findViewById<Button>(R.id.btn_top_up)

        var message = getString(ErrorMessages.getErrorCode(returnCode, isDelivery = bl.isDelivery))
        if (!msg.isNullOrEmpty()) {
            message = "$message [$msg]"
        }
        tvContentMess.text = message
        // The top-up button appears only for type 13 with cash enabled.
        if (paymentType != null && paymentType == 13) {
            if (viewModel!!.isCashEnabled()) {
                show(btnTopUp)
            }
        }

        val bottomSheetDialog = ViewUtils.newBottomSheetDialog(a).apply {
            setCancelable(false)
            setContentView(dialogView)
        }
        bottomSheetDialog.show()
        btnYes.setText(R.string.retry)
        btnCash.text = getString(R.string.collect_money_cash, CurrencyFormatter.format(bl.currencyISO, getDisplayTotal()))

        // Each button delegates to a helper click class that receives the sheet or the fragment.
        btnYes.setOnClick(SheetCashOptionClick(bottomSheetDialog, this@PaymentFragment))
        btnNo.setOnClick(WaitingStateClick(btnNo, btnPartial, btnTopUp, btnYes, tvContentMess, btnResend,
                this@PaymentFragment, btnCash, tvWaiting, bl, returnCode))
        btnResend.setOnClick(PaymentResponseClick(xp, this@PaymentFragment, btnYes, btnResend, btnNo,
                btnPartial, btnCash, btnTopUp, bl, returnCode))
        btnPartial.setOnClick(SheetTopUpOptionClick(bottomSheetDialog, this@PaymentFragment))
        btnCash.setOnClick(DeliverySheetClick(bottomSheetDialog, this@PaymentFragment, bl))
        btnTopUp.setOnClick(BalanceCheckClick(xp, this@PaymentFragment, a))
        // -1 is the code onPaymentTypeChanged sends for a newly chosen method.
        when (returnCode) {
            -1 -> {
                var paymentName = ""
                // getPaymentTextRes can return 0, and getString(0) throws; the name then stays
                // empty.
                try {
                    paymentName = getString(getPaymentTextRes())
                } catch (ignored: Throwable) {
                }
                tvWaiting?.text = getString(R.string.new_method_x, paymentName)
                btnYes.setText(R.string.complete)
                hide(tvContentMess)
                hide(btnCash)
                show(tvWaiting)
                show(btnYes)
            }
            // Waiting state: yes and no stay disabled until the countdown finishes and re-enables
            // them.
            201 -> {
                tvContentMess.setTextColor(getColorCompat(a, R.color.black))

                tvContentMess.text = getString(R.string.waiting_for_payment)
                btnYes.isEnabled = false
                btnNo.isEnabled = false
                startPaymentCountdown(btnYes, btnNo, btnPartial, btnCash, btnResend, btnTopUp, 30000)
                show(btnYes)
                hide(btnPartial)
                hide(btnResend)
            }
            515 -> {
                hide(btnYes)
                hide(tvWaiting)
                show(tvContentMess)
                show(btnPartial)
                show(btnNo)
            }
            519 -> {
                hide(btnYes)
                hide(tvWaiting)
                hide(btnPartial)
                show(tvContentMess)
                show(btnNo)
            }
            // Partial payment is offered only for type 20 with a positive auth amount.
            525 -> {
                val authAmount = receipt?.authAmount ?: 0.0
                if (paymentType != null && paymentType == 20 && authAmount > 0.0) {
                    show(btnPartial)
                } else {
                    hide(btnPartial)
                }
                hide(tvWaiting)
                show(tvContentMess)
                show(btnYes)
                show(btnNo)
                hide(btnCash)
            }
            // applyPaymentButtons disables all the buttons and resends, and the resend button is
            // then shown, still disabled until the countdown ends.
            113, 528 -> {
                tvContentMess.text = getString(R.string.complete_wait_auth)
                applyPaymentButtons(btnYes, btnResend, btnNo, btnPartial, btnCash, btnTopUp, bl, returnCode, xp)
                hide(btnYes)
                hide(btnPartial)
                show(btnResend)
            }
            543 -> {
                hide(btnYes)
                show(btnPartial)
                show(btnResend)
                hide(tvWaiting)
                // applyPaymentButtons starts another countdown, which cancels this one through the
                // shared field.
                startPaymentCountdown(btnYes, btnNo, btnPartial, btnCash, btnResend, btnTopUp)

                val authAmount = receipt?.authAmount ?: 0.0
                tvContentMess.text = getString(R.string.error_543, CurrencyFormatter.format(bl.currencyISO, authAmount))
                applyPaymentButtons(btnYes, btnResend, btnNo, btnPartial, btnCash, btnTopUp, bl, returnCode, xp)
            }
            544, 546 -> {
                hide(btnYes)
                hide(btnPartial)
                show(btnResend)
                hide(tvWaiting)
                startPaymentCountdown(btnYes, btnNo, btnPartial, btnCash, btnResend, btnTopUp)

                tvContentMess.text = getString(R.string.waiting_for_payment)
                applyPaymentButtons(btnYes, btnResend, btnNo, btnPartial, btnCash, btnTopUp, bl, returnCode, xp)
            }
            else -> {
                hide(tvWaiting)
                hide(btnPartial)
                show(tvContentMess)
                show(btnYes)
                show(btnNo)
                hide(btnCash)
            }
        }

        // Recorded only after a full build, so later calls and onDestroyView can cancel it.
        paymentFailedDialog = bottomSheetDialog
    }
}
