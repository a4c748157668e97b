/*
 * Posts a notification about a taken booking that opens the launcher screen when tapped and then
 * clears itself. Every public call goes through post and differs only in the extra text: a
 * positive count or timeout is added as digits, zero or less adds nothing, and notifyAccepted
 * never adds any.
 */
package unnamed

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.data.source.QUpService
import com.ralvalix.driver.ui.launcher.LauncherActivity

/**
 * Tells the driver that a booking was taken: a notification naming the booking, shown until the
 * driver opens the app. The count or timeout the screens pass goes in the text when set.
 */
object BookingNotifier {

    private fun post(activity: Activity, book: Book?, detail: String?) {
        QUpService.createChannel(activity, QUpService.CHANNEL_ID)
        val intent = PendingIntent.getActivity(
            activity, 0, Intent(activity, LauncherActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val title = activity.getString(R.string.driver_accept_reservation)
        // Booking id "A12" with detail "3" gives "#A12 3"; with neither, the text is empty.
        val text = listOfNotNull(book?.bookId?.let { "#$it" }, detail).joinToString(" ")
        val notification = NotificationCompat.Builder(activity, QUpService.CHANNEL_ID)
            .setSmallIcon(activity.applicationInfo.icon)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(intent)
            .build()
        runCatching {
            // The tag and the booking-id hash pick the slot, so a repeat for the same booking
            // replaces the earlier one, and all bookings without an id share one slot. Any failure
            // while posting is swallowed.
            NotificationManagerCompat.from(activity).notify("accepted", (book?.bookId ?: "").hashCode(), notification)
        }
    }

    fun showNotification(activity: Activity, pendingCount: Int, book: Book?) =
        post(activity, book, if (pendingCount > 0) pendingCount.toString() else null)

    fun showAcceptedNotification(activity: Activity, timeout: Int, book: Book?) =
        post(activity, book, if (timeout > 0) timeout.toString() else null)

    fun notifyReservation(activity: Activity, timeout: Int, book: Book?) =
        post(activity, book, if (timeout > 0) timeout.toString() else null)

    fun notifyAccepted(activity: Activity, type: Any?, book: Book?) = post(activity, book, null)
}
