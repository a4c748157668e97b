package unnamed

import android.content.Context
import com.mivitra.coastcabdriver.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Times of trips and timers; the server's ISO times are read by [DateUtils]. */
object TimeFormatter {

    /** [millis] as a clock text in [pattern], e.g. (65000, "mm:ss") gives "01:05". */
    @JvmStatic
    fun format(millis: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(millis))

    @JvmStatic
    fun parseDate(time: String): Date = DateUtils.parse(time)

    @JvmStatic
    fun formatTime(time: String, timezone: String?, is24: Boolean): String = DateUtils.formatTime(time, is24, timezone)

    @JvmStatic
    fun formatTime(minutes: Int, context: Context): String = DateUtils.formatTime(minutes, context)

    @JvmStatic
    fun formatPickUpTime(time: String, timezone: String?, is24: Boolean): String = DateUtils.formatPickup(time, timezone, is24)

    /** Seconds as whole minutes, at least [floor]: (125, 0) gives "2 Min". */
    @JvmStatic
    fun formatMinutes(seconds: Long, floor: Long, context: Context): String = DateUtils.getMin(seconds, floor, context)
}

/** Dates for offers, referral periods and licence expiry. */
object TimeFormatter2 {

    @JvmStatic
    fun parse(time: String): Date = DateUtils.parse(time)

    @JvmStatic
    fun parseDate(time: String): Date = DateUtils.parse(time)

    @JvmStatic
    fun formatIsoDate(date: Date): String = DateUtils.formatIso(date)

    /** A time as the server writes one (ISO, UTC): a street-hailing booking's created time, read back for its duration. */
    @JvmStatic
    fun formatDate(date: Date): String = DateUtils.formatIso(date)

    /** "MMM dd, yyyy" for a server time, or "" for no time. */
    @JvmStatic
    fun formatDisplayDate(time: String): String =
        if (time.isEmpty()) "" else SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(DateUtils.parse(time))

    @JvmStatic
    fun formatPickUp(time: String, timezone: String?, is24: Boolean): String = DateUtils.formatPickup(time, timezone, is24)

    @JvmStatic
    fun formatTime(time: String, is24: Boolean): String = DateUtils.formatTime(time, is24)

    @JvmStatic
    fun formatDuration(seconds: Long, floor: Long, context: Context): String = DateUtils.getMin(seconds, floor, context)
}

/** Dates of marketplace sections, routes, transactions and the banking form. */
object DateFormatter {

    private const val FORM_PATTERN = "yyyy-MM-dd"

    @JvmStatic
    fun parseDate(time: String): Date = DateUtils.parse(time)

    /** A date typed in the form ("yyyy-MM-dd"); other text gives today. */
    @JvmStatic
    fun parse(text: String?): Date = try {
        SimpleDateFormat(FORM_PATTERN, Locale.US).parse(text ?: "") ?: Date()
    } catch (e: Exception) {
        Date()
    }

    @JvmStatic
    fun format(date: Date): String = SimpleDateFormat(FORM_PATTERN, Locale.US).format(date)

    @JvmStatic
    fun formatForApi(date: Date): String = DateUtils.formatIso(date)

    @JvmStatic
    fun formatDateSection(time: String): String = DateUtils.formatHeaderDate(time)

    @JvmStatic
    fun formatTime(time: String, is24: Boolean, timezone: String?): String = DateUtils.formatTime(time, is24, timezone)

    /** A time of day already held as a Date, e.g. a slot boundary. */
    @JvmStatic
    fun formatTime(time: Date, is24: Boolean, timezone: String?): String =
        SimpleDateFormat(if (is24) "HH:mm" else "hh:mm a", Locale.getDefault()).apply { timezone?.let { timeZone = TimeZone.getTimeZone(it) } }.format(time)

    @JvmStatic
    fun formatDate(time: String, timezone: String?): String = DateUtils.formatDate(time, "MMM dd, yyyy", timezone)

    @JvmStatic
    fun formatDate(time: String, pattern: String?, timezone: String?): String = DateUtils.formatDate(time, pattern, timezone)

    @JvmStatic
    fun formatDate(calendar: Calendar, is24: Boolean): String = DateUtils.formatDate(calendar.time, is24)

    @JvmStatic
    fun formatDateTime(time: String, is24: Boolean): String = DateUtils.format(time, is24)

    /** Minutes as text, e.g. 15 gives "15 Min". */
    @JvmStatic
    fun formatDuration(minutes: Int, context: Context): String = "$minutes ${context.getString(R.string.min)}"

    /** The calendar of [date] in the device's zone. */
    @JvmStatic
    fun toZone(date: Date): Calendar = Calendar.getInstance().apply { time = date }

    @JvmStatic
    fun toDate(calendar: Calendar): Date = calendar.time
}

/** Dates of the scheduled-route offers. */
object DateTimeUtils {

    @JvmStatic
    fun formatDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)

    @JvmStatic
    fun formatTime(time: String, is24: Boolean): String = if (time.isEmpty()) "" else DateUtils.formatTime(time, is24)

    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis()
}
