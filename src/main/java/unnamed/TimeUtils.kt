package unnamed

import android.content.Context

/**
 * Duration texts.
 */
object TimeUtils {
    /**
     * "1 h 5 min" style text for a number of minutes.
     */
    fun formatMinutes(minutes: Int, context: Context): String {
        val hours = minutes / 60
        val rest = minutes % 60
        return if (hours > 0) "$hours h $rest min" else "$rest min"
    }
}
