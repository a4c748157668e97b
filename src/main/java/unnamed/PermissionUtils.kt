/*
 * Answers run-time permission questions by passing them to AppUtils, and checks whether a given
 * service class is running. Each method is @JvmStatic so Java code can call it as a plain static
 * method. shouldRequest and needsPermission make the same AppUtils call.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.os.Build

/**
 * Run-time permission and service checks.
 */
object PermissionUtils {

    @JvmStatic
    fun shouldRequest(context: Context, permission: String): Boolean = AppUtils.shouldRequestPermission(context, permission)

    @JvmStatic
    fun needsPermission(context: Context, permission: String): Boolean = AppUtils.shouldRequestPermission(context, permission)

    @JvmStatic
    fun isPermissionDenied(context: Context, permission: String): Boolean = AppUtils.isPermissionDenied(context, permission)

    @JvmStatic
    fun isAllGranted(permissions: Array<out String>, grantResults: IntArray, expected: Array<String>): Boolean =
        AppUtils.verifyPermissions(permissions, grantResults, expected)

    /** Android 6+ lets the user revoke permissions and battery/overlay access in the settings. */
    @JvmStatic
    fun needsManualPermission(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * getRunningServices is deprecated; from Android 8 on it lists only the calling app's own
     * services, so only this app's services can match there.
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        // A missing ActivityManager gives false instead of an exception.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        return am.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }
}
