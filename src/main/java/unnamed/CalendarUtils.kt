package unnamed

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Text pieces of a date for the calendar strips, in the default locale.
 */
object CalendarUtils {

    /** Day of the month, e.g. "7". */
    @JvmStatic
    fun formatDayNumber(date: Date): String = format("d", date)

    /** Short day name, e.g. "Mon". */
    @JvmStatic
    fun formatDayName(date: Date): String = format("EEE", date)

    /** Full month name, e.g. "March". */
    @JvmStatic
    fun formatMonth(date: Date): String = format("MMMM", date)

    /** Four-digit year, e.g. "2024". */
    @JvmStatic
    fun formatYear(date: Date): String = format("yyyy", date)

    /** Month number, 1 to 12. */
    @JvmStatic
    fun formatMonthNumber(date: Date): String = format("M", date)

    /** Week of the year as text. */
    @JvmStatic
    fun formatWeekNumber(date: Date): String {
        val calendar = Calendar.getInstance()
        calendar.time = date
        return calendar[Calendar.WEEK_OF_YEAR].toString()
    }

    private fun format(pattern: String, date: Date): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(date)
}
