package unnamed

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.mivitra.coastcabdriver.R

/**
 * The flight of a booking: airline and flight number, and the pickup time in the pickup's time
 * zone ([use24HourFormat] picks the clock).
 */
class FlightInfoDialog(
    private val activity: Activity,
    private val flightInfo: FlightInfo?,
    private val use24HourFormat: Boolean,
    private val book: Book
) {
    fun show() {
        if (activity.isFinishing) return
        val lines = ArrayList<String>()
        book.airlineAndFlight?.takeIf { it.isNotEmpty() }?.let { lines.add(it) }
        val pickUpTime = book.pickUpTime
        if (!pickUpTime.isNullOrEmpty()) {
            lines.add(DateUtils.formatDateTime(pickUpTime, book.pickup?.timezone, use24HourFormat))
        }
        AlertDialog.Builder(activity)
            .setMessage(lines.joinToString("\n"))
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
