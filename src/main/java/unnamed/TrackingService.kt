package unnamed

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.ralvalix.driver.data.source.QUpService

/**
 * Starts following a booking: the driver's service runs in the foreground and reports its
 * location against that booking.
 */
object TrackingService {
    const val EXTRA_TRACK_BOOK = "trackBookId"

    fun start(context: Context, bookId: String?) {
        val intent = Intent(context, QUpService::class.java).putExtra(EXTRA_TRACK_BOOK, bookId)
        runCatching { ContextCompat.startForegroundService(context, intent) }
    }
}
