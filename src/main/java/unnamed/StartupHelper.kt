package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.ralvalix.driver.data.source.QUpService

/**
 * One-time work when the launcher opens: the notification channels, and the launch count kept in
 * the start settings.
 */
object StartupHelper {

    @JvmStatic
    fun setUp(context: Context, settings: SharedPreferences) {
        QUpService.createChannel(context, QUpService.CHANNEL_ID)
        QUpService.createChannel(context, QUpService.CHANNEL_07)
        val launches = settings.getInt("launchCount", 0)
        settings.edit().putInt("launchCount", launches + 1).apply()
    }
}
