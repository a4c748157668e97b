/*
 * Lets a driver pick a departure date on a horizontal calendar strip and a time from a grid, then
 * submit an offer for a route through the view model. When routeInfo is present, onViewCreated
 * observes the route, offer-response and error LiveData and asks the model to load the route; the
 * route observer calls bindRoute, which fills the location, distance and price labels and then
 * builds the calendar. Selecting a date stores departureDate, clears note and calls
 * applyRouteSchedules, which rebuilds the time grid from the schedule matching that weekday.
 * Picking a time sets note, and the offer button is enabled only while a date is selected and note
 * is non-empty. The month and year labels open CalendarActivity, and its result moves the strip's
 * selection.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import com.ralvalix.driver.ui.schedule.calendar.CalendarActivity
import com.mivitra.coastcabdriver.R
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import kotlinx.android.synthetic.main.schedule_frag.*
import unnamed.ViewUtils.getDrawable
import unnamed.ViewUtils.resetLayout as refreshLayout
import unnamed.ViewUtils.show
import unnamed.ViewUtils.showConfirmDialog as showDialog
import unnamed.ViewUtils.showToast
import unnamed.ViewUtils.showToast as showErrorToast

class ScheduleOfferFragment @Inject constructor() : BaseFragment<OfferViewModel>() {

  @JvmField @Inject var routeInfo: ScheduleItem? = null

  override fun getLayoutResId() = R.layout.schedule_frag

  private val calendar = Calendar.getInstance()
  private var timezone: String? = null
  private var timeAdapter: TimeAdapter? = null
  private var times: List<ScheduleTime>? = null
  private var departureDate: Date? = null
  private var dayOfWeek = 0
  private var note: String? = null
  private var selectedPosition = 0

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Request code 1 is the one used by the tvMonth and tvYear click handlers in bindRoute, and
    // the result must carry a Date under "selectedDate".
    if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
      val selectedDate = data.getSerializableExtra("selectedDate") as Date
      val calendar1 = Calendar.getInstance()
      calendar1.time = selectedDate
      // Position in the calendar strip, counted in days of the year from today
      val today = Calendar.getInstance()
      var position = calendar1[Calendar.DAY_OF_YEAR] - today[Calendar.DAY_OF_YEAR]
      // Adds the length of each year crossed. For example, if today is day 360 of a 365-day year
      // and the chosen date is January 3 (day 3), the position starts at -357, and one pass adds
      // 365 to give 8.
      while (today[Calendar.YEAR] < calendar1[Calendar.YEAR]) {
        position += today.getActualMaximum(Calendar.DAY_OF_YEAR)
        today.add(Calendar.YEAR, 1)
      }
      // The stored position is deselected before the new one is selected. selectedPosition is then
      // updated so the next result deselects this date.
      calendar_date.deselect(selectedPosition)
      calendar_date.select(position, true)
      calendar_date.scrollToPosition(position)
      selectedPosition = position
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initViews()
    setHasOptionsMenu(true)
    // Without routeInfo, no observers are registered and the offer button gets no click handler.
    if (routeInfo == null) return
    val model = viewModel!!
    model.routeLiveData.observe(
        viewLifecycleOwner,
        Observer { routeModel ->
          if (routeModel == null) return@Observer
          bindRoute(routeModel)
        })
    model.offerResponseLiveData.observe(
        viewLifecycleOwner, Observer { offerResponse -> handleOfferResponse(offerResponse) })
    model.errorLiveData.observe(
        viewLifecycleOwner, Observer { errorCode -> showError(errorCode) })
    // Loading the route publishes to routeLiveData, and that drives bindRoute.
    viewModel!!.loadRoute(routeInfo!!)
    btnOffer.setOnClick { submitOffer() }
  }

  private fun showDistanceAndPrice(routeSetting: RouteSetting?) {
    if (routeSetting == null) return
    // The unit is compared case-insensitively with "mi", and any other value shows kilometres. The
    // price comes from the first pricePerSeat entry, so a null distance, a null pricePerSeat or an
    // empty pricePerSeat list throws.
    if ("mi".equals(viewModel!!.distanceUnit, false)) {
      tvDistance.text =
          String.format("%s %s", NumberUtils.format(routeSetting.distance!!), getString(R.string.mi))
    } else {
      tvDistance.text =
          String.format("%s %s", NumberUtils.format(routeSetting.distance!!), getString(R.string.km))
    }
    tvPrice.text =
        NumberUtils.formatWithCode(routeSetting.pricePerSeat!![0].currencyISO, routeSetting.pricePerSeat!![0].value)
  }

  private fun setupCalendar(routeModel: RouteModel) {
    // Resets the shared calendar field to now, because addDates moved it forward on any earlier
    // call and buildDates expects it to start at today.
    calendar.time = Date()
    val month = calendar[Calendar.MONTH]
    val day = calendar[Calendar.DAY_OF_MONTH]
    // Calendar.DAY_OF_WEEK is 1-based with Sunday as 1, and applyRouteSchedules subtracts one from
    // it.
    dayOfWeek = calendar[Calendar.DAY_OF_WEEK]
    val myCalendarViewManager = CalendarItemBinder(routeModel)
    val myCalendarChangeObserver: CalendarChangeListener =
        object : CalendarChangeListener {
          override fun onDateSelected(
              isSelected: Boolean,
              position: Int,
              date: Date
          ) {
            // Every selection change clears the chosen time, so the offer button stays disabled
            // until a time is picked again.
            note = ""
            updateOfferButton()
            if (!isSelected) {
              // On deselection, the time list and labels are left as they were.
              departureDate = null
              return
            }
            departureDate = date
            tvMonth.text = CalendarUtils.formatMonth(date)
            tvYear.text = CalendarUtils.formatYear(date)

            val sDateFormat = DateTimeUtils.formatDate(date)
            // departure maps formatted date strings to per-date hour maps, and the hour map for
            // this date is passed on to the time adapter.
            val hasDeparture = routeModel.departure
            val hours =
                if (hasDeparture != null) {
                  hasDeparture[sDateFormat]
                } else {
                  null
                }
            val calendar = Calendar.getInstance()
            calendar.time = date
            dayOfWeek = calendar[Calendar.DAY_OF_WEEK]
            applyRouteSchedules(routeModel, hours)
            selectedPosition = position
            super.onDateSelected(isSelected, position, date)
          }

          override fun onMonthYearChanged(
              weekNumber: String,
              monthNumber: String,
              monthName: String,
              year: String,
              date: Date
          ) {
            super.onMonthYearChanged(weekNumber, monthNumber, monthName, year, date)
            tvMonth.text = CalendarUtils.formatMonth(date)
            tvYear.text = CalendarUtils.formatYear(date)
          }
        }
    val mySelectionPolicy: CalendarSelectionPolicy =
        object : CalendarSelectionPolicy {
          // Every date in the strip is selectable.
          override fun isSelectable(position: Int, date: Date): Boolean {
            return true
          }
        }
    // The manager, observer and selection policy are set before the dates and init. The strip then
    // starts with position 0, which is today.
    calendar_date.setViewSize(calendar_date.width)
    calendar_date.setCalendarViewManager(myCalendarViewManager)
    calendar_date.setCalendarChangesObserver(myCalendarChangeObserver)
    calendar_date.setCalendarSelectionManager(mySelectionPolicy)
    calendar_date.setDates(buildDates())
    calendar_date.init()
    calendar_date.select(0, true)
    selectedPosition = 0
  }

  private fun buildDates(): List<Date> {
    val todayMonth = calendar[Calendar.MONTH]
    val todayDay = calendar[Calendar.DAY_OF_MONTH]
    val dates: MutableList<Date> = ArrayList()
    addDates(dates)
    return dates
  }

  /**
   * Adds today plus dayCount following days, so a dayCount of 6 yields 7 dates. This leaves the
   * calendar field advanced by dayCount days.
   */
  private fun addDates(output: MutableList<Date>): List<Date> {
    output.add(calendar.time)
    for (i in 0 until viewModel!!.dayCount) {
      calendar.add(Calendar.DAY_OF_MONTH, 1)
      output.add(calendar.time)
    }
    return output
  }

  private fun updateOfferButton() {
    val dates = calendar_date.selectedDates
    // Only the emptiness of selectedDates is checked here, and submitOffer reads its first
    // element.
    btnOffer.isEnabled =
        !dates.isEmpty() &&
            !note.isNullOrEmpty()
  }

  private fun handleOfferResponse(offerResponse: OfferResponse) {
    // Codes are matched as exact strings, and any other code does nothing in this block. For
    // "NotEnoughBalanceForAll", the toast and finish run only from the dialog's callback.
    when (offerResponse.code) {
      "Success" -> {
        showToast(requireActivity(), getString(R.string.offer_success), false)
        requireActivity().finish()
      }
      "NotEnoughBalanceForAll" -> {
        showDialog(requireActivity(), getString(R.string.not_enough_balance_for_all)) {
          showToast(requireActivity(), getString(R.string.offer_success), false)
          requireActivity().finish()
        }
      }
      else -> {}
    }
    // When a trip is present, it is posted followed by an OfferAcceptedEvent, whatever the code
    // was.
    if (offerResponse.trip == null) return
    bus.post(offerResponse.trip!!)
    bus.post(OfferAcceptedEvent())
  }

  private fun showError(errorCode: String?) {

    // Null or empty codes are ignored, and codes not listed below show nothing. The two
    // departure-invalid codes share one message.
    if(errorCode.isNullOrEmpty()) return

    when(errorCode) {
      "LimitPerDay" -> showErrorToast(requireActivity(), getString(R.string.limit_per_day), false)
      "OverLapTrip" -> showErrorToast(requireActivity(), getString(R.string.over_lap_trip), false)
      "NotEnoughBalanceForRequiredSeats" -> showErrorToast(requireActivity(), getString(R.string.not_enough_balance_for_required_seats), false)
      "DepartureTimeInvalid" -> showErrorToast(requireActivity(), getString(R.string.departure_date_time_invalid), false)
      "CarTypeInvalid" -> showErrorToast(requireActivity(), getString(R.string.car_type_invalid), false)
      "DepartureDateInvalid" -> showErrorToast(requireActivity(), getString(R.string.departure_date_time_invalid), false)
      "LimitWholeTime" -> showErrorToast(requireActivity(), getString(R.string.limit_whole_time), false)
      "RouteNotFound" -> showErrorToast(requireActivity(), getString(R.string.route_not_found), false)
    }
  }

  private fun submitOffer() {
    // Missing route fields default to an empty id and route number 0. The time text kept in note
    // is formatted and trimmed before being sent.
    val routeId = routeInfo!!.routeId ?: ""
    val routeNumber = routeInfo!!.routeNumber ?: 0
    val departureDate = DateTimeUtils.formatDate(calendar_date.selectedDates[0] as Date)
    val departureTime = DateTimeUtils.formatTime(note ?: "", true)
    viewModel!!.offer(routeId, routeNumber, departureDate, departureTime.trim())
  }

  private fun setupTimeList(timeJSONArray: List<ScheduleTime>, schedule: HashMap<*, *>?) {
    // The time grid has three columns.
    val layoutManager = GridLayoutManager(context, 3)
    val divider = DividerItemDecoration(activity, DividerItemDecoration.HORIZONTAL)
    divider.setDrawable(getDrawable(requireActivity(), R.drawable.line_divider_12)!!)
    // The adapter's callback stores the picked time in note and rechecks whether the offer button
    // can be enabled.
    timeAdapter =
        TimeAdapter(
            viewModel!!.basePrice,
            schedule,
            timeJSONArray,
            viewModel!!.isSeatsShown,
            timezone,
            departureDate,
            { notePass ->
              note = notePass
              updateOfferButton()
            },
        )
    rvHours.adapter = timeAdapter
    rvHours.layoutManager = layoutManager
    // This method runs on every date change, so the divider is added only when the list has no
    // decoration yet.
    if (rvHours.itemDecorationCount == 0) rvHours.addItemDecoration(divider)
    // Removing before adding keeps a single registration of the shared listener object across
    // rebuilds.
    rvHours.viewTreeObserver.removeOnGlobalLayoutListener(LayoutChangeListener)
    rvHours.viewTreeObserver.addOnGlobalLayoutListener(LayoutChangeListener)
    if (timeJSONArray.isEmpty()) {
      show(tvNoTrip)
    } else {
      hide(tvNoTrip)
    }
  }

  private fun applyRouteSchedules(routeModel: RouteModel, hours: HashMap<*, *>?) {
    // A routeNumber of 1 uses routeOneSetting, and any other value uses routeTwoSetting.
    val routeSetting =
        if (routeModel.routeNumber == 1) {
          routeModel.routeOneSetting
        } else {
          routeModel.routeTwoSetting
        }
    if (routeSetting == null) return

    val schedules = routeSetting.schedules ?: return
    for (thisSchedule in schedules) {

      //          Day of the week booked used for comparison with route dayOfWeek data
      val desiredDay = dayOfWeek - 1
      val routeDayOfWeek = thisSchedule.dayOfWeek
      // The first matching schedule shows its times and stops the loop. Each non-matching schedule
      // before it rebuilds an empty grid, and an empty schedules list leaves the grid unchanged.
      if (routeDayOfWeek != null && desiredDay == routeDayOfWeek) {
        showTimes(thisSchedule.times, hours)
        return
      } else {
        showTimes(emptyList(), hours)
      }
    }
  }

  private fun showTimes(times: List<ScheduleTime>, hours: HashMap<*, *>?) {
    this.times = times
    // The old adapter is notified before setupTimeList replaces it with a new one built from these
    // times.
    timeAdapter?.notifyDataSetChanged()
    setupTimeList(this.times!!, hours)
  }

  private fun bindRoute(routeModel: RouteModel) {

    var origin: LocationInfo?
    var dest: LocationInfo?
    if (routeModel.routeNumber == 1) {
      origin = routeModel.firstLocation
      dest = routeModel.secondLocation
    } else {
      origin = routeModel.secondLocation
      dest = routeModel.firstLocation
    }

    timezone = origin?.timezone

    // Both labels open the same calendar screen with request code 1, handled in onActivityResult.
    tvMonth.setOnClick {
      startActivityForResult(
          CalendarActivity.createIntent(requireActivity(), routeModel.departure, departureDate),
          1)
    }

    tvYear.setOnClick {
      startActivityForResult(
        CalendarActivity.createIntent(requireActivity(), routeModel.departure, departureDate),
        1)
    }

    tvZoneName1.text = origin?.name
    tvZoneName2.text = dest?.name

    showDistanceAndPrice(
      if (routeModel.routeNumber == 1)
        routeModel.routeOneSetting
      else
        routeModel.routeTwoSetting
    )

    // The calendar is built last, and its initial selection of today fills the time grid through
    // applyRouteSchedules.
    setupCalendar(routeModel)
  }

  /**
   * Fills each date cell with its day number and day name. It shows a dot when the route's
   * departure map holds, for that date, Double values that sum to more than zero.
   */
  class CalendarItemBinder(private val route: RouteModel) : CalendarViewManager {
    override fun bindDataToCalendarView(
      holder: CalendarAdapter.CalendarItemHolder,
      item: Date,
      position: Int,
      isSelected: Boolean
    ) {
      holder.itemView.findViewById<TextView>(R.id.tv_date_calendar_item).text =
          CalendarUtils.formatDayNumber(item)
      holder.itemView.findViewById<TextView>(R.id.tv_day_calendar_item).text =
        CalendarUtils.formatDayName(item)

      //          Check to see whether there is availability for this date
      val departureTimeDates = DateTimeUtils.formatDate(item)

      val keySet = this.route.departure?.keys
      if (keySet != null && keySet.isNotEmpty()) {
        val hours =
          this.route.departure!![departureTimeDates]
        // Only Double values are summed. For example, values 0.0 and 2.0 total 2.0 and show the
        // dot.
        var total = 0.0
        if (hours != null && !hours.isEmpty()) {
          for (o in hours.values) {
            if (o is Double) {
              total += o
            }
          }
        }
        if (total > 0) {
          show(holder.itemView.findViewById(R.id.dot))
        }
      }
    }

    override fun getCalendarItemLayoutIdentifier(
      position: Int,
      date: Date,
      isSelected: Boolean
    ): Int {
      // The strip uses a separate item layout for the selected date.
      return if (isSelected) R.layout.selected_calendar_item
      else R.layout.calendar_item
    }
  }

  /**
   * As a single object, it can be removed and re-added by reference in setupTimeList. It calls the
   * aliased ViewUtils.resetLayout on every global layout pass of rvHours.
   */
  private object LayoutChangeListener : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
      refreshLayout()
    }
  }

}
