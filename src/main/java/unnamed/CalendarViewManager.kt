package unnamed

import java.util.Date

/**
 * Tells a single-row calendar which item layout to use for a date and fills that layout in.
 */
interface CalendarViewManager {
    fun getCalendarItemLayoutIdentifier(position: Int, date: Date, isSelected: Boolean): Int

    fun bindDataToCalendarView(
        holder: CalendarAdapter.CalendarItemHolder,
        date: Date,
        position: Int,
        isSelected: Boolean
    )
}
