package unnamed

import android.content.Context

/**
 * Map settings of the device: shiftsMeta tells whether map calls go to the fleet's own map
 * provider (true) or to Google first (false). The fleet's server is the default: the app holds its
 * map token from the fleet info, and only with this flag does the map client send it; the provider
 * of a fetched map token sets it (AppViewModel.fetchMapToken).
 */
class ClientManager private constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("map_client", Context.MODE_PRIVATE)

    var shiftsMeta: Boolean
        get() = prefs.getBoolean("customServer", true)
        set(value) = prefs.edit().putBoolean("customServer", value).apply()

    companion object {
        @Volatile
        private var instance: ClientManager? = null

        @JvmStatic
        fun getInstance(context: Context): ClientManager =
            instance ?: synchronized(this) { instance ?: ClientManager(context).also { instance = it } }
    }
}
