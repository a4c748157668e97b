/*
 * Lets the user choose a date-time range and a payment type, then opens the fare detail screen
 * with those choices packed into a ReportFilter. onViewCreated fills the payment type labels, sets
 * the range to the whole current day and wires clicks on the two date fields, the type field and
 * the view button. The date dialog and its Now button write fromDate or toDate together with the
 * matching text field, and refreshSubmitState enables the button only while the start is not after
 * the end. The picker seeds itself by parsing the field text, so the stored dates and the shown
 * text must use the same pattern.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail.ReportFareDetailActivity
import com.mivitra.coastcabdriver.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.android.synthetic.main.report_booking_detail_frag.*

class ReportFilterFragment @Inject constructor() :
    BaseFragment<ReportBookingDetailViewModel>() {

    // If injection leaves this null or empty, onViewCreated falls back to the iso code of the
    // first view model currency, or to an empty string when there is none.
    @Inject
    @JvmField
    var currency: String? = null

    // Position matters: paymentTypeIndex indexes this array and is sent unchanged as the filter
    // type, with index 0 being the "all" entry.
    var paymentTypes: Array<String>? = null

    // The chosen range; openReportDetail does nothing unless both ends are set.
    private var fromDate: Date? = null
    private var toDate: Date? = null

    // Starts at 0 to match the first label written in onViewCreated.
    var paymentTypeIndex = 0

    override fun getLayoutId() = R.layout.report_booking_detail_frag

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.setHasOptionsMenu(true)
        // This local shadows the field and holds only the fallback code.
        var currency = ""
        // Comparing with true treats a null currency list the same as an empty one.
        if (viewModel!!.currencies?.isNotEmpty() == true) {
            currency = viewModel!!.currencies!![0].iso ?: ""
        }

        if (this.currency.isNullOrEmpty()) {
            this.currency = currency
        }

        paymentTypes = arrayOf(
                getString(R.string.all),
                getString(R.string.personal_card),
                getString(R.string.cash),
                getString(R.string.canceled),
                getString(R.string.noshow),
                getString(R.string.incident),
                getString(R.string.fleet_card),
                getString(R.string.mDispatcher_card),
                getString(R.string.corporate_card),
                getString(R.string.direct_billing),
                getString(R.string.corporate_prepaid),
                getString(R.string.qr_payment),
                getString(R.string.apple_pay),
                getString(R.string.credit_external),
                getString(R.string.wallet),
                getString(R.string.tng_ewallet)
        )


        // Preset 0 runs before any listener exists, so the range starts as today 00:00:00 to
        // 23:59:59.
        applyDatePreset(0)
        tvPaymentType.text = paymentTypes!![0]

        ViewUtils.setClickListener(btnView) {
            openReportDetail()
        }


        ViewUtils.setClickListener(tvPaymentType) {
            showPaymentTypeDialog()
        }

        ViewUtils.setClickListener(tvFromDate) {
            // Making the field unclickable blocks a second picker from a double tap; Cancel, Set,
            // Now and the cancel listener each make both fields clickable again.
            tvFromDate.isClickable = false
            showDatePicker(true)
        }

        ViewUtils.setClickListener(tvToDate) {
            tvToDate.isClickable = false
            showDatePicker(false)
        }

        // Observing with viewLifecycleOwner drops these observers when the view is destroyed.
        viewModel?.noResultsEvent?.observe(viewLifecycleOwner, Observer {
            showNoResultsError()
        })
        viewModel?.connectionErrorEvent?.observe(viewLifecycleOwner, Observer {
            showConnectionError()
        })

    }



    // Preset 0 sets both ends, preset 1 sets only fromDate and preset 2 only toDate, each to the
    // current minute with seconds 0; any other value changes nothing. Example: at 14:37:52, preset
    // 1 makes fromDate 14:37:00 today, shown as 14:37 in 24-hour mode or 02:37 plus the day-period
    // marker otherwise.
    private fun applyDatePreset(preset: Int) {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val is24h = viewModel!!.is24HourFormat
        val format = if (is24h) SimpleDateFormat(
                "yyyy/MM/dd HH:mm",
                Locale.getDefault()
        )
        else SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())

        when (preset) {
            0 -> { // Today
                calendar.set(year, month, day, 0, 0, 0)
                fromDate = calendar.time
                calendar.set(year, month, day, 23, 59, 59)
                toDate = calendar.time
                try {
                    tvFromDate.text = format.format(fromDate)
                    tvToDate.text = format.format(toDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            1 -> { // From now
                calendar.set(year, month, day, hour, minute, 0)
                fromDate = calendar.time
                try {
                    tvFromDate.text = format.format(fromDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            2 -> { // To now
                calendar.set(year, month, day, hour, minute, 0)
                toDate = calendar.time
                try {
                    tvToDate.text = format.format(toDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
    }



    // The fixed US locale and 24-hour pattern keep the filter strings independent of device locale
    // and the 12/24 setting; an end time of 11:59:59 PM becomes "23:59:59".
    fun openReportDetail() {

        if (fromDate == null || toDate == null) return

        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val startDateStr = formatter.format(fromDate!!)
        val endDateStr = formatter.format(toDate!!)

        val filter = ReportFilter()
        filter.currency = currency
        filter.startDate = startDateStr
        filter.endDate = endDateStr
        filter.type = paymentTypeIndex
        // Launched only while attached to an activity; the filter travels in the intent built by
        // ReportFareDetailActivity.newIntent.
        activity?.startActivity(ReportFareDetailActivity.newIntent(requireActivity(), filter))
    }


    // Called from the view model's connection error event; nothing is shown when the fragment has
    // no activity.
    fun showConnectionError() {
        activity?.let {
            ViewUtils.showErrorMessage(it, R.string.error_connection, false)
        }
    }

    // Called from the view model's no results event, again only while an activity is attached.
    fun showNoResultsError() {
        activity?.let {
            ViewUtils.showInfoMessage(it, R.string.no_found, false)
        }
    }

    // Both setters assign without touching the text fields or the button; callers update those
    // themselves.
    fun setToDate(toDate: Date?) {
        this.toDate = toDate
    }

    fun setFromDate(fromDate: Date?) {
        this.fromDate = fromDate
    }

    // Opens a dialog with a date picker and a time picker for the start or the end. The pickers
    // start from the field's current text; if that text cannot be parsed, the exception is printed
    // and they start at the current moment. Set stores the picked minute for the chosen end, and
    // Now applies preset 1 or 2.
    @SuppressLint("InflateParams")
    fun showDatePicker(isFromDateWilling: Boolean) {
        val builder = activity?.let { ViewUtils.newAlertDialogBuilder(it) }

        val view = layoutInflater.inflate(R.layout.dialog_date_picker, null, false)
        builder!!.setView(view)

        val datePicker = view.findViewById<DatePicker>(R.id.dialog_datepicker)
        val timePicker = view.findViewById<TimePicker>(R.id.dialog_timepicker)
        // Follows the same 12/24 setting as the text patterns, so the shown hour and the picker
        // agree.
        timePicker.setIs24HourView(viewModel!!.is24HourFormat)
        val calendar = Calendar.getInstance()
        try {
            val sdf = if (viewModel!!.is24HourFormat) SimpleDateFormat(
                    "yyyy/MM/dd HH:mm",
                    Locale.getDefault()
            )
            else SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
            val text =
                    if (isFromDateWilling) tvFromDate.text
                    else tvToDate.text
            // The text has no seconds, so the parsed calendar has seconds 0 and Set keeps them; an
            // end picked as 23:59 is stored as 23:59:00, not the preset's 23:59:59.
            calendar.time = sdf.parse(text.toString())!!
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val currentYear = calendar.get(Calendar.YEAR)
        val currentMonth = calendar.get(Calendar.MONTH)
        val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        val currentMinute = calendar.get(Calendar.MINUTE)

        // Cancel changes no date, so the button state is left alone.
        builder.setNegativeButton(getString(R.string.cancel)) { dialogInterface: DialogInterface, i: Int ->
            dialogInterface.dismiss()
            tvToDate.isClickable = true
            tvFromDate.isClickable = true
        }.setPositiveButton(getString(R.string.set)) { dialogInterface: DialogInterface, i: Int ->
            calendar.set(
                    datePicker.year,
                    datePicker.month,
                    datePicker.dayOfMonth,
                    timePicker.currentHour,
                    timePicker.currentMinute
            )
            val dateFormat = if (viewModel!!.is24HourFormat) SimpleDateFormat(
                "yyyy/MM/dd HH:mm",
                    Locale.getDefault()
            )
            else SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
            // Only the chosen end is replaced; the other end keeps its earlier value.
            if (isFromDateWilling) {

                setFromDate(calendar.time)
                tvFromDate.text = dateFormat.format(calendar.time)
            } else {
                setToDate(calendar.time)
                tvToDate.text = dateFormat.format(calendar.time)
            }
            dialogInterface.dismiss()
            tvToDate.isClickable = true
            tvFromDate.isClickable = true

            // Set and Now re-check the range here; Cancel leaves the button state as it was.
            refreshSubmitState()
        }.setNeutralButton(getString(R.string.now)) { dialogInterface: DialogInterface, i: Int ->
            if (isFromDateWilling)
                // Presets 1 and 2 rewrite the chosen field's text as well as its date.
                applyDatePreset(1) // From now
            else
                applyDatePreset(2) // To now
            dialogInterface.dismiss()
            tvToDate.isClickable = true
            tvFromDate.isClickable = true
            refreshSubmitState()
        }
        // Created before the pickers are set up so the date change listener below can reach the
        // positive button.
        val alertDialog = builder.create()
        timePicker.currentHour = currentHour
        timePicker.currentMinute = currentMinute
        datePicker.init(
                currentYear,
                currentMonth,
                currentDay
        ) { datePicker1: DatePicker, i: Int, i1: Int, i2: Int ->
            val cal = Calendar.getInstance()
            cal[i, i1] = i2
            // Any change of day enables Set.
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = true
        }
        // An outside tap does not close the dialog, but Back cancels it and the cancel listener
        // restores clickability.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setOnCancelListener {
            tvToDate.isClickable = true
            tvFromDate.isClickable = true
        }
        alertDialog.show()
    }

    // Equal ends count as valid. Example: from 10:00 to 09:59 disables the button, and from 10:00
    // to 10:00 enables it.
    fun refreshSubmitState() {
        btnView.isEnabled = fromDate != null
                && toDate != null
                && (fromDate!!.before(toDate) || fromDate == toDate)
    }

    // Lists every payment type label in a RecyclerView. Tapping a row updates the label and the
    // index; Cancel only closes, so the earlier choice stays. Without an activity the builder is
    // null and no dialog appears.
    @SuppressLint("InflateParams")
    fun showPaymentTypeDialog() {
        val dialogBuilder = activity?.let { ViewUtils.newAlertDialogBuilder(it) }
        val dialogView =
                layoutInflater.inflate(R.layout.report_currencies_dialog, null, false)
        val rvCurrencies = dialogView.findViewById<RecyclerView>(R.id.rvCurrency)
        val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
        dialogBuilder?.setView(dialogView)
        val alertDialog = dialogBuilder?.create()
        alertDialog?.setCanceledOnTouchOutside(false)

        // The adapter passes the tapped position, which indexes paymentTypes directly.
        val onTypeItemClick: (Int) -> Unit = {
            tvPaymentType.text = paymentTypes!![it]
            paymentTypeIndex = it
            alertDialog?.dismiss()
        }
        rvCurrencies.adapter = PaymentTypeAdapter(paymentTypes!!, onTypeItemClick)
        rvCurrencies.layoutManager = LinearLayoutManager(rvCurrencies.context)

        ViewUtils.setClickListener(btnCancel) {
            alertDialog?.dismiss()
        }
        alertDialog?.show()
    }

}
