package unnamed

import java.util.Date

/**
 * Hears what happens in a single-row calendar. Every method does nothing unless overridden.
 */
interface CalendarChangeListener {
    /** Called once the dates are set and the calendar is laid out by init. */
    fun onCalendarReady() {}

    fun onCalendarScroll(dx: Int, dy: Int) {}

    /** Called when the first visible date falls in another week, month or year. */
    fun onMonthYearChanged(weekNumber: String, monthNumber: String, monthName: String, year: String, date: Date) {}

    fun onDateSelected(isSelected: Boolean, position: Int, date: Date) {}
}
