/*
 * Describes the device for menu-server calls as a string map: platform, OS release, manufacturer
 * and model, and the app's version name.
 */
package unnamed

import android.content.Context
import android.os.Build

/**
 * The device description sent with menu-server calls.
 */
object DeviceUtils {

    fun getDeviceInfo(context: Context): Map<String, String> {
        // A failed lookup or null version name leaves appVersion empty.
        val version = runCatching {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }.getOrNull() ?: ""
        return mapOf(
            "platform" to "android",
            "osVersion" to Build.VERSION.RELEASE.orEmpty(),
            "device" to "${Build.MANUFACTURER} ${Build.MODEL}",
            "appVersion" to version
        )
    }
}
