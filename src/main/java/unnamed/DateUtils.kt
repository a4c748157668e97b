package unnamed

import android.content.Context
import com.mivitra.coastcabdriver.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates as the server sends them (ISO 8601 in UTC, e.g. "2021-03-04T05:06:07.000Z") and as the
 * screens show them.
 */
object DateUtils {

    private val isoPatterns = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
        "yyyy-MM-dd'T'HH:mm:ss'Z'",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd"
    )

    private fun utc(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    private fun local(pattern: String, timezone: String?) = SimpleDateFormat(pattern, Locale.getDefault()).apply {
        timeZone = if (timezone.isNullOrEmpty()) TimeZone.getDefault() else TimeZone.getTimeZone(timezone)
    }

    private fun timePattern(is24: Boolean) = if (is24) "HH:mm" else "hh:mm a"

    /** The server time (or a time of day) as a Date; text that is neither gives the current time. */
    fun parse(time: String): Date {
        for (p in isoPatterns) {
            try {
                return utc(p).parse(time) ?: continue
            } catch (e: ParseException) {
            }
        }
        // A time of day as the pickers give it ("02:00 PM", "14:00"), in the device's zone.
        for (p in arrayOf("hh:mm a", "HH:mm")) {
            try {
                return SimpleDateFormat(p, Locale.US).parse(time) ?: continue
            } catch (e: ParseException) {
            }
        }
        return Date()
    }

    fun parseDate(time: String): Date = parse(time)

    fun formatIso(date: Date): String = utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(date)

    /** "Mar 04, 2021 05:06 PM" (or 17:06 with [is24]). */
    fun formatDate(date: Date, is24: Boolean): String = local("MMM dd, yyyy " + timePattern(is24), null).format(date)

    fun format(time: String, is24: Boolean): String = formatDate(parse(time), is24)

    /** [time] in [pattern] (default "MMM dd, yyyy hh:mm a") at [timezone] (default the device's). */
    fun formatDate(time: String, pattern: String?, timezone: String?): String =
        local(pattern ?: "MMM dd, yyyy hh:mm a", timezone).format(parse(time))

    fun formatDateTime(time: String, timezone: String?, is24: Boolean): String =
        local("EEE, MMM dd, yyyy " + timePattern(is24), timezone).format(parse(time))

    fun formatPickup(time: String, timezone: String?, is24: Boolean): String =
        local("MMM dd " + timePattern(is24), timezone).format(parse(time))

    fun formatTime(time: String, is24: Boolean): String = formatTime(time, is24, null)

    fun formatTime(time: String, is24: Boolean, timezone: String?): String =
        local(timePattern(is24), timezone).format(parse(time))

    /** Minutes as text, e.g. 5 gives "5 Min". */
    fun formatTime(minutes: Int, context: Context): String = "$minutes ${context.getString(R.string.min)}"

    fun formatMin(minutes: Int, context: Context): String = formatTime(minutes, context)

    /** Whole minutes in [seconds] (at least [floor]) as text, e.g. 125 gives "2 Min". */
    fun getMin(seconds: Long, floor: Long, context: Context): String =
        "${Math.max(seconds / 60, floor)} ${context.getString(R.string.min)}"

    fun getMin(seconds: Double, floor: Int, context: Context): String = getMin(seconds.toLong(), floor.toLong(), context)

    /** A countdown "mm:ss" from milliseconds. */
    fun formatDuration(millis: Long): String {
        val total = Math.max(0L, millis / 1000)
        return String.format(Locale.US, "%02d:%02d", total / 60, total % 60)
    }

    /** A list section title for [time]: "Today", "Tomorrow" or "EEE, MMM dd". */
    fun formatHeaderDate(time: String): String {
        val date = parse(time)
        val day = Calendar.getInstance().apply { this.time = date }
        val today = Calendar.getInstance()
        val sameDay = { a: Calendar, b: Calendar -> a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR) }
        if (sameDay(day, today)) return "Today"
        today.add(Calendar.DAY_OF_YEAR, 1)
        if (sameDay(day, today)) return "Tomorrow"
        return local("EEE, MMM dd", null).format(date)
    }
}
