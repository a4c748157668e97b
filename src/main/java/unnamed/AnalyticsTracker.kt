package unnamed

import android.content.Context

/**
 * Counts the app's tracked events on the device (per event name), for the support log.
 */
class AnalyticsTracker private constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("analytics", Context.MODE_PRIVATE)

    fun track(event: String) {
        prefs.edit().putInt(event, prefs.getInt(event, 0) + 1).apply()
        AppLogger.logIfLoggable("AnalyticsTracker", event)
    }

    companion object {
        @Volatile
        private var instance: AnalyticsTracker? = null

        @JvmStatic
        fun getInstance(context: Context): AnalyticsTracker =
            instance ?: synchronized(this) { instance ?: AnalyticsTracker(context).also { instance = it } }
    }
}
