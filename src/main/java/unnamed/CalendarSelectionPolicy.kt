package unnamed

import java.util.Date

/**
 * Decides whether the user may select a date of a single-row calendar.
 */
interface CalendarSelectionPolicy {
    fun isSelectable(position: Int, date: Date): Boolean
}
