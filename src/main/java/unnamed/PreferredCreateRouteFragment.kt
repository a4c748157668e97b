/*
 * Lets a driver offer seats on one direction of a route: it shows the route's endpoints, distance
 * and seat price, a one-row calendar starting today, a seat counter and a bottom-sheet picker of
 * time slots. Data arrives through the view model's routeInfo, offerResponse and limitError
 * observers set in onViewCreated, and each routeInfo value goes to bindRouteInfo, which wires the
 * seat counter, builds the calendar and jumps to tomorrow when today's window has closed. The
 * selected date position, the confirmed slot index and the slot list are fields shared by the
 * calendar callbacks, the picker and the create button. A date must be selected before the picker
 * opens, and a slot must be confirmed before create is enabled. Pressing create sends the slot's
 * end time, the seat count and the route ids to createRoute, and the response either finishes the
 * activity or asks for confirmation first.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ralvalix.driver.ui.schedule.calendar.CalendarActivity
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.ui.single_row_calendar.calendar.SingleRowCalendar
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

/**
 * Injected fragment whose view model supplies the route, the limits (maxDays, minSeats,
 * intervalMinutes, the time window) and the create call.
 */
class PreferredCreateRouteFragment @Inject constructor() : BaseFragment<RouteViewModel>() {

    //region Declaration & Initialization
    private var selectedDate: Date? = null
    /**
     * Index of the selected calendar item; since item 0 is today and each item is one day later,
     * it is also the number of days from today, and zero turns on the past-slot filter in
     * buildTimeRanges.
     */
    private var dayOffset = 0
    /**
     * Index of the confirmed slot, used both as the picker's starting value and as the index into
     * timeRangePairs; reset to 0 on every new date.
     */
    private var pickerPosition = 0
    /**
     * Set once selectNextDayIfPast finds today's window already over; after that, reselecting
     * today shows the another-date hint instead of the time field.
     */
    private var needsNextDay = false
    private var selectedTime: String? = null
    /**
     * Shared cursor that appendDays advances; setupCalendar resets it to now before each date list
     * is built.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Start/end pairs kept in step with the labels from buildTimeRanges, so one index names the
     * same slot in both.
     */
    private val timeRangePairs = ArrayList<Pair<Date, Date>>()
    //endregion

    //region Calendar
    private fun buildDateList(): List<Date> {
        calendar.get(Calendar.MONTH)
        calendar.get(Calendar.DAY_OF_MONTH)

        val dates = mutableListOf<Date>()

        appendDays(dates)

        return dates
    }

    /**
     * Adds the cursor's current day and then maxDays further days, advancing the shared calendar
     * as it goes; with maxDays 14 the list holds 15 dates, today through today+14.
     */
    private fun appendDays(dates: MutableList<Date>): List<Date> {
        dates.add(calendar.time)
        val numDays = viewModel!!.maxDays.toInt()
        repeat(numDays) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            dates.add(calendar.time)
        }
        return dates
    }

    /**
     * Create is enabled only with at least one seat, a date and a confirmed time; seat changes,
     * picker confirm and date deselection each call this after changing one of the three.
     */
    private fun updateCreateButton() {
        val seatCount = getSeatCount()

        if (seatCount > 0 && selectedDate != null && selectedTime != null) {
            requireView().findViewById<Button>(ViewIds.btnCreate).isEnabled = true
            ViewUtils.setButtonColor(requireView().findViewById(ViewIds.btnCreate), R.color.colorPrimary)
        } else {
            requireView().findViewById<Button>(ViewIds.btnCreate).isEnabled = false
            ViewUtils.setButtonColor(requireView().findViewById(ViewIds.btnCreate), R.color.bgButtonMore)
        }
    }

    private fun setupCalendar() {

        // The reset matters because appendDays leaves the shared calendar on the last listed day;
        // without it a second bind would start the row that many days late.
        calendar.time = Date()
        calendar.get(Calendar.MONTH)
        calendar.get(Calendar.DAY_OF_MONTH)


        val calendarAdapter = object : CalendarViewManager {
            override fun getCalendarItemLayoutIdentifier(
                position: Int,
                date: Date,
                isSelected: Boolean
            ): Int = if (isSelected) R.layout.selected_calendar_item else R.layout.calendar_item

            override fun bindDataToCalendarView(
                holder: CalendarAdapter.CalendarItemHolder,
                date: Date,
                position: Int,
                isSelected: Boolean
            ) {
                holder.itemView.findViewById<TextView>(ViewIds.tv_date_calendar_item).text = CalendarUtils.formatDayNumber(date)
                holder.itemView.findViewById<TextView>(ViewIds.tv_day_calendar_item).text = CalendarUtils.formatDayName(date)
            }
        }

        // listen to calendar selection and scroll changes
        val calendarChangeObserver = object : CalendarChangeListener {
            override fun onCalendarReady() {
                super.onCalendarReady()
            }

            override fun onCalendarScroll(dx: Int, dy: Int) {
                super.onCalendarScroll(dx, dy)
            }

            override fun onMonthYearChanged(weekNumber: String, monthNumber: String,
                monthName: String, year: String, date: Date) {
                super.onMonthYearChanged(weekNumber, monthNumber, monthName, year, date)
                // Scrolling to another month updates the header labels from the date the calendar
                // reports.
                requireView().findViewById<TextView>(ViewIds.tvMonth).text = CalendarUtils.formatMonth(date)
                requireView().findViewById<TextView>(ViewIds.tvYear).text = CalendarUtils.formatYear(date)

            }

            override fun onDateSelected(isSelected: Boolean, position: Int, date: Date) {
                // Deselection wipes date, time and slot list and restores the time field's default
                // look, leaving create off.
                if (!isSelected) {
                    this@PreferredCreateRouteFragment.selectedDate = null
                    timeRangePairs.clear()
                    selectedTime = null
                    updateCreateButton()

                    // Reset time field to default state
                    val tvTime = requireView().findViewById<TextView>(ViewIds.tvSelectTime)
                    tvTime.isEnabled = true
                    tvTime.text = getString(R.string.select_time)
                    tvTime.setTextColor(ViewUtils.getColorRes(requireActivity(), R.color.text_blue))
                    tvTime.setTypeface(null, Typeface.NORMAL)
                    tvTime.background = ViewUtils.getDrawableRes(tvTime.context, R.drawable.border_grey)

                    return
                }

                // Changing date drops the previous time but keeps the old slot list until the
                // picker rebuilds it.
                selectedDate = date
                selectedTime = null

                // Picking a date clears the chosen time, so create stays off until a slot is
                // confirmed.
                requireView().findViewById<Button>(ViewIds.btnCreate).isEnabled = false
                requireView().findViewById<TextView>(ViewIds.tvMonth).text = CalendarUtils.formatMonth(date)
                requireView().findViewById<TextView>(ViewIds.tvYear).text = CalendarUtils.formatYear(date)
                // The position doubles as a day offset because the row starts today.
                dayOffset = position
                // A new date starts the picker on its first slot again.
                pickerPosition = 0

                //If auto jump next day when current day is out of time
                if (needsNextDay && dayOffset == 0) {
                    // Today after its window has closed offers no time; the hint to pick another
                    // date replaces the time field.
                    ViewUtils.hide(requireView().findViewById(ViewIds.tvSelectTime))
                    ViewUtils.show(requireView().findViewById(ViewIds.tvSelectAnotherDate))
                } else {
                    ViewUtils.invisible(requireView().findViewById(ViewIds.tvSelectAnotherDate))

                    // Reset time field to default state
                    val tvTime = requireView().findViewById<TextView>(ViewIds.tvSelectTime)
                    ViewUtils.show(tvTime)
                    tvTime.isEnabled = true
                    tvTime.text = getString(R.string.select_time)
                    tvTime.setTextColor(ViewUtils.getColorRes(requireActivity(), R.color.text_blue))
                    tvTime.setTypeface(null, Typeface.NORMAL)
                    tvTime.background = ViewUtils.getDrawableRes(tvTime.context, R.drawable.border_grey)
                }
                super.onDateSelected(isSelected, position, date)
            }
        }

        //can select a date policy
        val mCalendarSelectionManager = object : CalendarSelectionPolicy {
            override fun isSelectable(position: Int, date: Date): Boolean {
                //can select all dates in calendar
                return true
            }
        }

        //Setup calendar
        val mCalendar: SingleRowCalendar = requireView().findViewById(ViewIds.calendar_date_2)
        mCalendar.setViewSize(requireView().findViewById<SingleRowCalendar>(ViewIds.calendar_date_2).getWidth())
        mCalendar.setCalendarViewManager(calendarAdapter)
        mCalendar.setCalendarChangesObserver(calendarChangeObserver)
        mCalendar.setCalendarSelectionManager(mCalendarSelectionManager)
        // Dates are set before init, then item 0 (today) is selected and dayOffset reset to match.
        mCalendar.setDates(buildDateList())
        mCalendar.init()
        mCalendar.setItemsSelected(listOf(0), true)
        dayOffset = 0
        ViewUtils.resetLayout()
    }
    //endregion

    //region Route Bind
    private fun bindRouteInfo(route: RouteModel) {
        setupSeatCounter()
        // Route number 1 runs from the first location to the second; any other value, null
        // included, runs the reverse and uses routeTwoSetting.
        val start = if (route.routeNumber == 1) route.firstLocation else route.secondLocation
        val end = if (route.routeNumber == 1) route.secondLocation else route.firstLocation

        // Both month and year labels open the full calendar with request code 1, which
        // onActivityResult answers.
        ViewUtils.setClickListener(requireView().findViewById<View>(ViewIds.tvMonth)) {
            startActivityForResult(CalendarActivity.createIntent(requireActivity(),
                null, selectedDate),  1)
        }

        ViewUtils.setClickListener(requireView().findViewById<View>(ViewIds.tvYear)) {
            startActivityForResult(CalendarActivity.createIntent(requireActivity(), null, selectedDate), 1)
        }

        requireView().findViewById<TextView>(ViewIds.tvZoneName1).text = start?.name
        requireView().findViewById<TextView>(ViewIds.tvZoneName2).text = end?.name
        val setting = if (route.routeNumber == 1) route.routeOneSetting else route.routeTwoSetting
        showRouteDetails(setting)

        // setupCalendar runs first so the row exists and dayOffset is 0 when selectNextDayIfPast
        // checks today's window.
        setupCalendar()
        selectNextDayIfPast()
    }

    private fun showRouteDetails(setting: RouteSetting?) {
        // Without a setting for this direction, distance and price keep whatever they showed
        // before.
        setting ?: return

        // Only the exact lowercase "mi" unit shows miles; any other value, null included, is shown
        // as kilometres. The price comes from the first pricePerSeat entry.
        if ("mi".equals(viewModel!!.distanceUnit, ignoreCase = false)) {
            requireView().findViewById<TextView>(ViewIds.tvDistance).apply {
                text = String.format("%s %s", CurrencyFormatter.formatNumber(setting.distance!!), getString(R.string.mi))
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.tvDistance).apply {
                text = String.format("%s %s", CurrencyFormatter.formatNumber(setting.distance!!), getString(R.string.km))

            }
        }

        requireView().findViewById<TextView>(ViewIds.tvPrice).apply {
            text = CurrencyFormatter.formatPrice(setting.pricePerSeat!![0].currencyISO, setting.pricePerSeat!![0].value)
        }
    }

    /**
     * If today's window end is already past, selection moves from today to tomorrow and
     * needsNextDay is set; with no end time the fallback 00:00 is always past, so tomorrow is
     * always chosen.
     */
    private fun selectNextDayIfPast() {
        if (dayOffset == 0) {
            val parsedCurrentTime = DateFormatter.toDate(DateFormatter.toZone(Date()))

            if (parsedCurrentTime.after(parseTimeOfDay(viewModel!!.getTimeRange().second ?: "00:00"))) {
                val calendar = requireView().findViewById<SingleRowCalendar>(ViewIds.calendar_date_2)
                calendar.deselect(0)
                calendar.setItemsSelected(listOf(1), true)
                needsNextDay = true
            }
        }
    }
    //endregion

    //region Seat Counter
    private fun setupSeatCounter() {
        // currentSeats is captured by both click lambdas, so each bind starts a fresh counter at
        // minSeats instead of keeping the previous count.
        val min = viewModel!!.minSeats
        var currentSeats = min.toDouble()

        ViewUtils.setClickListener(requireView().findViewById<View>(ViewIds.tvMinus)) {
            updateSeatCount(--currentSeats)
        }

        ViewUtils.setClickListener(requireView().findViewById<View>(ViewIds.tvAdd)) {
            updateSeatCount(++currentSeats)
        }

        requireView().findViewById<TextView>(ViewIds.tvSeatNumber).text = currentSeats.toInt().toString()
    }

    /**
     * Button states follow the new value: at or above minSeats add is disabled and minus enabled,
     * at or below 0 minus is disabled, and between them both are enabled. With minSeats 3,
     * pressing minus from 3 shows 2 and enables both.
     */
    private fun updateSeatCount(newValue: Double) {
        requireView().findViewById<TextView>(ViewIds.tvSeatNumber).text = newValue.toInt().toString()
        when {
            newValue >= viewModel!!.minSeats -> {
                requireView().findViewById<TextView>(ViewIds.tvMinus).isEnabled = true
                requireView().findViewById<TextView>(ViewIds.tvAdd).isEnabled = false
            }
            newValue <= 0 -> {
                requireView().findViewById<TextView>(ViewIds.tvMinus).isEnabled = false
                requireView().findViewById<TextView>(ViewIds.tvAdd).isEnabled = true
            }
            else -> {
                requireView().findViewById<TextView>(ViewIds.tvAdd).isEnabled = true
                requireView().findViewById<TextView>(ViewIds.tvMinus).isEnabled = true
            }
        }
        updateCreateButton()
    }

    /**
     * The seat label is the only stored seat count; a non-numeric label makes toInt throw.
     */
    private fun getSeatCount(): Int = requireView().findViewById<TextView>(ViewIds.tvSeatNumber).text.toString().toInt()
    //endregion

    //region Time
    @SuppressLint("InflateParams")
    private fun showTimePicker() {
        // With no intervalMinutes, or no slots left, no picker is shown.
        val timeRanges = buildTimeRanges()?.toTypedArray()?.takeIf { it.isNotEmpty() } ?: return
        //region Declaration & build view bottom sheet
        val view: View = layoutInflater.inflate(R.layout.picker_time_range_dialog, null)
        // Not cancelable, so only close, cancel or confirm dismiss the sheet.
        val dialog = ViewUtils.createBottomSheetDialog(requireContext())
        dialog.setCancelable(false)
        val btnConfirm = view.findViewById<Button>(R.id.btnSetTime)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        val dateTimePicker = view.findViewById<NumberPicker>(R.id.pkTimeRange)
        val imvClose = view.findViewById<View>(R.id.imv_close)
        //endregion

        //Events
        ViewUtils.setClickListener(imvClose) {
            dialog.cancel()
        }

        //init picker
        dateTimePicker.maxValue = (timeRanges.size-1)
        dateTimePicker.minValue = 0
        dateTimePicker.displayedValues = timeRanges
        dateTimePicker.wrapSelectorWheel = false
        // Reopening starts on the last confirmed slot for this date.
        dateTimePicker.value = pickerPosition

        //region Events
        ViewUtils.setClickListener(btnConfirm) {
            // Only the label is stored in selectedTime; the matching start/end pair is read later
            // from timeRangePairs by pickerPosition.
            val selectedTimeFrom = timeRanges[dateTimePicker.value]
            selectedTime = selectedTimeFrom
            // Show the chosen time range as selected
            val tvTime = requireView().findViewById<TextView>(ViewIds.tvSelectTime)
            tvTime.text = selectedTime
            tvTime.setTextColor(ViewUtils.getColorRes(requireActivity(), R.color.white))
            tvTime.setTypeface(null, Typeface.BOLD)
            tvTime.background = ViewUtils.getDrawableRes(tvTime.context, R.drawable.bg_blue_5)
            pickerPosition = dateTimePicker.value
            updateCreateButton()
            dialog.cancel()
        }

        ViewUtils.setClickListener(btnCancel) {
            dialog.cancel()
        }
        //endregion

        //region Show dialog
        dialog.setContentView(view)
        dialog.show()
        //endregion
    }
    //endregion

    //region Format
    private fun buildTimeRanges(): ArrayList<String>? {
        val isTime24 = viewModel!!.is24Hour()
        val timeList = ArrayList<String>()
        timeRangePairs.clear()
        // Without an interval there are no slots, and the caller shows no picker.
        val timeInterval = viewModel!!.intervalMinutes ?: return null
        val minuteStep = timeInterval.toInt()
        val parsedCurrentTime = DateFormatter.toDate(DateFormatter.toZone(Date()))
        val (startRaw, endRaw) = viewModel!!.getTimeRange()
        val from = parseTimeOfDay(startRaw ?: "00:00")
        val to = parseTimeOfDay(endRaw ?: "00:00")

        // Slots are consecutive steps of intervalMinutes from the window start, kept while the
        // next slot's end stays within the window end; the do-while always takes the first slot.
        // With 08:00 to 10:00 and 30 minutes it yields 08:00-08:30, 08:30-09:00, 09:00-09:30 and
        // 09:30-10:00.
        var fromTime = from
        var toTime = addMinutes(fromTime, minuteStep)

        do {
            val timeFrom = DateFormatter.formatTime(fromTime, isTime24, null)
            val timeTo = DateFormatter.formatTime(toTime, isTime24, null)
            val timeRange = String.format("%s - %s", timeFrom, timeTo)

            if (dayOffset == 0) {
                // For today, slots whose end is not after now are dropped, so at 09:10 the
                // 08:00-08:30 and 08:30-09:00 slots vanish and 09:00-09:30 remains.
                if (toTime > parsedCurrentTime) {
                    timeList.add(timeRange)
                    timeRangePairs.add(Pair(fromTime, toTime))
                }
            } else {
                timeList.add(timeRange)
                timeRangePairs.add(Pair(fromTime, toTime))
            }

            fromTime = toTime
            toTime = addMinutes(toTime, minuteStep)
        } while (toTime <= to)
        return timeList
    }

    private fun formatSelectedDate(): String? {
        // The request date is the end of the confirmed slot, not its start, passed through the
        // app's zone conversion.
        val (_, end) = timeRangePairs[pickerPosition]
        return DateFormatter.formatDate(DateFormatter.toZone(end), true)
    }

    /**
     * Takes the first two colon-separated parts as hour and minute on today's date; seconds and
     * milliseconds keep the current moment's values. Input without a colon cannot be split into
     * two parts and fails.
     */
    private fun parseTimeOfDay(hourMinute: String): Date {
        val (hour, minute) = hourMinute.split(":")
        return Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour.toInt())
            set(Calendar.MINUTE, minute.toInt())
        }.time.let { DateFormatter.toDate(DateFormatter.toZone(it)) }
    }

    /**
     * A fresh Calendar does the arithmetic, so the given Date is not modified and rollover is
     * handled, e.g. 23:45 plus 30 gives 00:15 the next day.
     */
    private fun addMinutes(date: Date, minutes: Int): Date {
        return Calendar.getInstance().apply {
            time = date
            add(Calendar.MINUTE, minutes)
        }.time
    }
    //endregion

    //region Error Handling
    private fun showErrorMessage(errMsg: String?) {
        if (errMsg.isNullOrEmpty()) return

        // Codes not listed here are ignored silently; the two departure codes share one message.
        when (errMsg) {
            "RouteNotFound" ->
                ViewUtils.showAlert(requireActivity(), getString(R.string.route_not_found), false)
            "DepartureDateInvalid" ->
                ViewUtils.showAlert(requireActivity(), getString(R.string.departure_date_time_invalid), false)
            "DepartureTimeInvalid" ->
                ViewUtils.showAlert(requireActivity(), getString(R.string.departure_date_time_invalid), false)
            "CarTypeInvalid" ->
                ViewUtils.showAlert(requireActivity(), getString(R.string.car_type_invalid), false)
            "NotEnoughBalanceForRequiredSeats" ->
                ViewUtils.showAlert(requireActivity(), getString(R.string.not_enough_balance_for_required_seats), false)
            "OverLapTrip" ->
                ViewUtils.showAlert(requireActivity(), getString(R.string.over_lap_trip), false)
            "LimitWholeTime" ->
                ViewUtils.showAlert(requireActivity(), getString(R.string.limit_whole_time), false)
            "LimitPerDay" ->
                ViewUtils.showAlert(requireActivity(), getString(R.string.limit_per_day), false)
        }
    }
    //endregion

    //region Response
    private fun handleResponse(response: OfferResponse) {
        // Success finishes the activity at once; NotEnoughBalanceForAll finishes only after the
        // driver confirms the dialog. Other codes do nothing here.
        when (response.code) {
            "Success" -> {
                ViewUtils.showSuccessMessage(requireActivity(),
                    getString(R.string.offer_success), false)
                requireActivity().finish()
            }
            "NotEnoughBalanceForAll" -> {
                ViewUtils.showConfirmDialog(requireActivity(),
                    getString(R.string.not_enough_balance_for_all)) {
                    ViewUtils.showSuccessMessage(requireActivity(),
                        getString(R.string.offer_success), false)
                    requireActivity().finish()
                }
            }
        }

        // Any returned trip is posted to the bus with an acceptance event whatever the code,
        // before any confirm dialog is answered.
        response.trip?.let {
            bus.post(it)
            bus.post(OfferAcceptedEvent())
        }
    }
    //endregion

    //region Methods
    override fun getLayoutId(): Int = R.layout.preferred_create_route_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupToolbar()
        setTitle(getString(R.string.create_route))

        // Without a schedule item nothing below is wired: no observers and no time or create
        // listeners.
        val route = viewModel!!.scheduleItem ?: return

        viewModel!!.scheduleItem = route

        viewModel!!.routeInfo.observe(viewLifecycleOwner, Observer { info ->
            info ?: return@Observer
            bindRouteInfo(info)
        })

        viewModel!!.offerResponse.observe(viewLifecycleOwner, Observer {
            handleResponse(it)
        })

        viewModel!!.limitError.observe(viewLifecycleOwner, Observer {
            showErrorMessage(it)
        })

        // The picker opens only after a date is chosen, because slot filtering depends on
        // dayOffset.
        ViewUtils.setClickListener(requireView().findViewById<View>(ViewIds.tvSelectTime)) {
            if (selectedDate != null) {
                showTimePicker()
            }
        }

        ViewUtils.setClickListener(requireView().findViewById<View>(ViewIds.btnCreate)) {
            // The seat count is read from the label; routeId and routeNumber fall back to an empty
            // string and 0 when missing, and the API date falls back to now.
            val formattedDate = formatSelectedDate() ?: return@setClickListener
            val seatCount = getSeatCount()
            val selectedDateAPI = DateFormatter.formatForApi(selectedDate ?: Date())

            viewModel!!.createRoute(
                formattedDate = formattedDate,
                seatCount = seatCount,
                routeId = route._id ?: "",
                routeNumber = route.routeNumber ?: 0,
                selectedDate = selectedDateAPI
            )
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the full-calendar launch from the month and year labels.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            val selectedDate = data.getSerializableExtra("selectedDate") as Date
            // Calculate the delta in days
            val calendar = Calendar.getInstance()
            calendar.time = selectedDate
            // Get the day of the year for both currentDate and selectedDate
            val currentDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
            val targetDayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
            // The day difference adds the length of each year crossed: with today on day 360 of a
            // 365-day year and a pick on day 5 of the next, it gives 5 - 360 + 365 = 10.
            var deltaDays = targetDayOfYear - currentDayOfYear
            val yearCursor = Calendar.getInstance()
            while (yearCursor.get(Calendar.YEAR) < calendar.get(Calendar.YEAR)) {
                deltaDays += yearCursor.getActualMaximum(Calendar.DAY_OF_YEAR)
                yearCursor.add(Calendar.YEAR, 1)
            }

            // The computed position indexes the row directly because item 0 is today; the old item
            // is deselected, the new one selected and scrolled into view, and dayOffset updated to
            // match.
            val calendarView = requireView().findViewById<SingleRowCalendar>(ViewIds.calendar_date_2)
            calendarView.deselect(dayOffset)
            calendarView.setItemsSelected(listOf(deltaDays), true)
            calendarView.scrollToPosition(deltaDays)

            dayOffset = deltaDays
        }

    }

    //endregion
}
