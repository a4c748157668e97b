/*
 * Reports whether certain other apps are on the device. Each checker tests one fixed package name
 * through the shared isInstalled lookup.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager

/**
 * Which other ride-hailing driver apps are installed.
 */
object InstalledApps {
    /**
     * True as soon as any of the given packages is found; getPackageInfo throws
     * NameNotFoundException for a missing package, and an empty list gives false.
     */
    private fun isInstalled(context: Context, vararg packages: String): Boolean =
        packages.any {
            try {
                context.packageManager.getPackageInfo(it, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

    fun isMyCarInstalled(context: Context) = isInstalled(context, "com.mycar.driver")
    fun isGrabInstalled(context: Context) = isInstalled(context, "com.grabtaxi.driver2")
    fun isJomRidesInstalled(context: Context) = isInstalled(context, "com.jomrides.driver")
    fun isMulaInstalled(context: Context) = isInstalled(context, "com.mula.driver")
    fun isMyGoInstalled(context: Context) = isInstalled(context, "com.mygo.driver")
    fun isSaferInstalled(context: Context) = isInstalled(context, "com.safer.driver")
    fun isInDriverInstalled(context: Context) = isInstalled(context, "sinet.startup.inDriver")
}
