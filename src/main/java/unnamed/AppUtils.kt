package unnamed

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.gson.Gson
import java.util.Locale

/**
 * App-wide checks: foreground state, permissions, Play services, the device's country.
 */
object AppUtils {

    /** True while one of this app's processes is in the foreground. */
    @JvmStatic
    fun isForeground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        val processes = am.runningAppProcesses ?: return false
        return processes.any {
            it.pid == Process.myPid() &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }

    /** True when Google Play services can be used on this device. */
    @JvmStatic
    fun isAvailable(context: Context): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS

    @JvmStatic
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** True when [permission] is not granted yet and has to be asked for. */
    @JvmStatic
    fun shouldRequestPermission(context: Context, permission: String): Boolean = !hasPermission(context, permission)

    @JvmStatic
    fun isPermissionDenied(context: Context, permission: String): Boolean = !hasPermission(context, permission)

    /** True when every permission of [expected] is in the result and granted. */
    @JvmStatic
    fun verifyPermissions(permissions: Array<out String>, grantResults: IntArray, expected: Array<String>): Boolean {
        for (p in expected) {
            val i = permissions.indexOf(p)
            if (i < 0 || i >= grantResults.size || grantResults[i] != PackageManager.PERMISSION_GRANTED) return false
        }
        return true
    }

    /** The ISO country of the SIM, else of the network, else of the device locale, upper case. */
    @JvmStatic
    fun getCountryRegion(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val country = tm?.simCountryIso?.takeIf { it.isNotEmpty() }
            ?: tm?.networkCountryIso?.takeIf { it.isNotEmpty() }
            ?: Locale.getDefault().country
        return country.uppercase(Locale.US)
    }

    /** A copy of the saved marketplace filter, so the filter screen edits its own copy. */
    @JvmStatic
    fun <T : Any> parseFilterSetting(setting: T?): T? = copyOf(setting)

    /** A copy of the cached receipt, so edits on the screen leave the cache as it was. */
    @JvmStatic
    fun <T : Any> parseReceipt(receipt: T?): T? = copyOf(receipt)

    /** A deep copy of [value] (e.g. a job split per delivery recipient), so edits leave the original as it was. */
    @JvmStatic
    fun <T : Any> copyFor(value: T?): T? = copyOf(value)

    private fun <T : Any> copyOf(value: T?): T? =
        value?.let { Gson().fromJson(Gson().toJson(it), it.javaClass) }
}
