package unnamed

import android.content.Context
import com.ralvalix.driver.AppActivity2

/**
 * Sends the push token to the server once per new value, once the driver is signed in (the server keeps it per driver).
 */
object TokenUtils {
    private const val PREFS = "token_registration"

    fun registerTokens(activity: AppActivity2<*>, fcmToken: String?, mapToken: String?) {
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val signedIn = activity.viewModel?.repository?.connectionState == ConnectionManager.State.SIGNED_IN
        if (signedIn && !fcmToken.isNullOrEmpty() && prefs.getString("fcm", null) != fcmToken) {
            activity.viewModel?.updateDeviceToken(fcmToken)
            prefs.edit().putString("fcm", fcmToken).apply()
        }
        if (!mapToken.isNullOrEmpty()) {
            prefs.edit().putString("map", mapToken).apply()
        }
    }
}
