/*
 * Lets the user pick a start and end date-time, shown in two text fields, and opens a referral
 * report detail screen for that range. The range starts as today from midnight to 23:59:59. Each
 * field opens a dialog with date and time pickers seeded from that field's text, and the dialog
 * writes back both the Date field and the text. The view button, which refreshButtonState enables
 * only when start is not after end, formats both Dates for the request.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker
import com.ralvalix.driver.ui.referral.report_detail.ReferralReportDetailActivity
import com.mivitra.coastcabdriver.R
import kotlinx.android.synthetic.main.referral_report_frag.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import unnamed.ViewUtils.createAlertDialogBuilder

class ReferralReportFragment2 @Inject constructor() : BaseFragment<ReferralReportViewModel>() {

    /**
     * Injected value that is passed unchanged as the last ReferralReport argument; it keeps its
     * empty default until injection sets it.
     */
    @Inject
    @JvmField
    var referralKey: String = ""
    /**
     * Both stay null only until setDateRange(0) runs in onViewCreated; after that the dialogs and
     * setDateRange overwrite them, and the view button ignores clicks while either is null.
     */
    var startDate: Date? = null
    var endDate: Date? = null

    override fun getLayoutResId(): Int = R.layout.referral_report_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        setDateRange(0)
        tvFromDate.onClick {
            // Turning clickability off keeps a second dialog from opening while one is shown; each
            // dialog button and the cancel listener turn both fields back on.
            tvFromDate.isClickable = false
            showDatePicker(true)
        }
        tvToDate.onClick {
            tvToDate.isClickable = false
            showDatePicker(false)
        }

        btnView.onClick {
            val start = startDate ?: return@onClick
            val end = endDate ?: return@onClick
            // The request uses a fixed US-locale pattern with seconds, unlike the display text, so
            // an untouched default range is sent as 00:00:00 through 23:59:59 of the same day.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val model = ReferralReport(
                viewModel!!.fleetId,
                viewModel!!.referralCode,
                sdf.format(start),
                sdf.format(end),
                0,
                20,
                referralKey
            )
            activity?.startActivity(ReferralReportDetailActivity.createIntent(requireActivity(), model))
        }

        // Show next distribution date if applicable
        val referralInfo = viewModel!!.referralInfo
        if (referralInfo?.isDistributeIncentiveToDriver == true) {
            tvDistributionDate.show()
            val from = TimeFormatter2.formatDisplayDate(referralInfo.distributeIncentiveToDriver?.endDate ?: "")
            // The next window end is seven calendar days after the current end date; Calendar.add
            // rolls over month boundaries, so day 28 of a 30-day month becomes day 5 of the next
            // month.
            val nextDate = TimeFormatter2.parseDate(referralInfo.distributeIncentiveToDriver?.endDate!!).let {
                // +7 days from current distribution end date
                val calendar = Calendar.getInstance()
                calendar.time = it
                calendar.add(Calendar.DAY_OF_MONTH, 7)
                TimeFormatter2.formatDisplayDate(TimeFormatter2.formatIsoDate(calendar.time))
            }
            tvDistributionDate.text = getString(R.string.next_distribution, String.format("%s - %s", from, nextDate))
        } else {
            tvDistributionDate.hide()
        }
    }

    /**
     * Option 0 sets today's full day on both ends, 1 sets the start to the current minute and 2
     * sets the end to the current minute; any other value changes nothing. Seconds are zeroed for
     * 1 and 2, and the display pattern drops seconds, so an end of 23:59:59 shows as 23:59.
     */
    private fun setDateRange(option: Int) {
        val currentDate = Calendar.getInstance()
        val year = currentDate.get(Calendar.YEAR)
        val month = currentDate.get(Calendar.MONTH)
        val day = currentDate.get(Calendar.DATE)
        val hour = currentDate.get(Calendar.HOUR_OF_DAY)
        val minute = currentDate.get(Calendar.MINUTE)

        // The 12-hour pattern adds an AM/PM marker; showDatePicker parses the field text with the
        // same choice, so the two patterns must stay identical.
        val sdf = if (viewModel!!.is24HourFormat) {
            SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
        } else {
            SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
        }

        when (option) {
            0 -> {
                currentDate.set(year, month, day, 0, 0, 0)
                startDate = currentDate.time
                currentDate.set(year, month, day, 23, 59, 59)
                endDate = currentDate.time

                try {
                    tvFromDate.text = sdf.format(startDate)
                    tvToDate.text = sdf.format(endDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            1 -> {
                currentDate.set(year, month, day, hour, minute, 0)
                startDate = currentDate.time
                try {
                    tvFromDate.text = sdf.format(startDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            2 -> {
                currentDate.set(year, month, day, hour, minute, 0)
                endDate = currentDate.time
                try {
                    tvToDate.text = sdf.format(endDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Opens a modal dialog for one end of the range, chosen by pickFrom. On Set it stores the
     * picked value into startDate or endDate and into the matching text field.
     */
    @SuppressLint("InflateParams")
    fun showDatePicker(pickFrom: Boolean) {
        val builder = activity?.let { createAlertDialogBuilder(it) }
        val dialogView = layoutInflater.inflate(R.layout.dialog_date_picker, null, false)
        builder!!.setView(dialogView)

        val datePicker = dialogView.findViewById<View>(R.id.dialog_datepicker) as DatePicker
        val timePicker = dialogView.findViewById<View>(R.id.dialog_timepicker) as TimePicker
        timePicker.setIs24HourView(viewModel!!.is24HourFormat)

        // The pickers default to the current moment; the try block replaces that with the field's
        // parsed text, and if parsing fails the current moment stays in place.
        val currentDate = Calendar.getInstance()
        var year = currentDate.get(Calendar.YEAR)
        var month = currentDate.get(Calendar.MONTH)
        var day = currentDate.get(Calendar.DAY_OF_MONTH)
        var hour = currentDate.get(Calendar.HOUR_OF_DAY)
        var minute = currentDate.get(Calendar.MINUTE)

        try {
            val sdf = if (viewModel!!.is24HourFormat) {
                SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
            } else {
                SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
            }
            val date = if (pickFrom) {
                sdf.parse(tvFromDate.text.toString())
            } else {
                sdf.parse(tvToDate.text.toString())
            }
            currentDate.time = date
            year = currentDate.get(Calendar.YEAR)
            month = currentDate.get(Calendar.MONTH)
            day = currentDate.get(Calendar.DATE)
            hour = currentDate.get(Calendar.HOUR_OF_DAY)
            minute = currentDate.get(Calendar.MINUTE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        builder.setNegativeButton(getString(R.string.cancel), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                tvToDate.isClickable = true
                tvFromDate.isClickable = true
            }
        })

        builder.setPositiveButton(getString(R.string.set), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // The five-argument set keeps the calendar's seconds, which are 0 after a
                // successful parse of the minute-level text and the current seconds otherwise.
                currentDate.set(datePicker.year, datePicker.month, datePicker.dayOfMonth, timePicker.currentHour, timePicker.currentMinute)
                val sdf = if (viewModel!!.is24HourFormat) {
                    SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
                } else {
                    SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault())
                }
                if (pickFrom) {
                    startDate = currentDate.time
                    tvFromDate.text = sdf.format(currentDate.time)
                } else {
                    endDate = currentDate.time
                    tvToDate.text = sdf.format(currentDate.time)
                }
                dialog.dismiss()
                tvToDate.isClickable = true
                tvFromDate.isClickable = true
                refreshButtonState()
            }
        })

        // Now fills only the chosen end with the current minute through setDateRange and leaves
        // the other end as it was.
        builder.setNeutralButton(getString(R.string.now), object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                if (pickFrom) {
                    setDateRange(1)
                } else {
                    setDateRange(2)
                }
                dialog.dismiss()
                tvToDate.isClickable = true
                tvFromDate.isClickable = true
                refreshButtonState()
            }
        })

        // The dialog is created before the date picker is initialised so the date listener can
        // reach its positive button; that listener re-enables Set whenever the date changes.
        val dialog = builder.create()
        timePicker.currentHour = hour
        timePicker.currentMinute = minute
        datePicker.init(year, month, day, object : DatePicker.OnDateChangedListener {
            override fun onDateChanged(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                val selectDate = Calendar.getInstance()
                selectDate.set(year, monthOfYear, dayOfMonth)
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = true
            }
        })
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnCancelListener {
            tvToDate.isClickable = true
            tvFromDate.isClickable = true
        }
        dialog.show()
    }

    /**
     * Enables viewing when start is before or equal to end; for example, a start of 10:00 with an
     * end of 09:59 disables it, while identical values keep it enabled.
     */
    private fun refreshButtonState() {
        btnView.isEnabled = startDate != null && endDate != null &&
            (startDate!!.before(endDate) || startDate == endDate)
    }
}
