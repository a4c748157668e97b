package unnamed

import android.content.Context

/**
 * Map settings of the device: shiftsMeta tells whether map calls go to the fleet's own map
 * provider (true) or to Google first (false).
 */
class ClientManager private constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("map_client", Context.MODE_PRIVATE)

    var shiftsMeta: Boolean
        get() = prefs.getBoolean("customServer", false)
        set(value) = prefs.edit().putBoolean("customServer", value).apply()

    companion object {
        @Volatile
        private var instance: ClientManager? = null

        @JvmStatic
        fun getInstance(context: Context): ClientManager =
            instance ?: synchronized(this) { instance ?: ClientManager(context).also { instance = it } }
    }
}
