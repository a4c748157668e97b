package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Turn-by-turn navigation to a destination "lat,lng" in the driver's navigation apps. Each helper
 * gives whether the app is installed and the intent that opens it.
 */

private fun isInstalled(context: Context, packageName: String): Boolean = try {
    @Suppress("DEPRECATION")
    context.packageManager.getPackageInfo(packageName, 0)
    true
} catch (e: PackageManager.NameNotFoundException) {
    false
}

private fun navigationIntent(uri: String, packageName: String): Intent =
    Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(packageName)

/** Google Maps; [reference] (a booking id or map token) travels with the intent. */
fun googleMapsIntent(context: Context, destination: String, reference: String?): Pair<Boolean, Intent> {
    val pkg = "com.google.android.apps.maps"
    val intent = navigationIntent("google.navigation:q=${Uri.encode(destination)}", pkg)
    if (reference != null) intent.putExtra("reference", reference)
    return Pair(isInstalled(context, pkg), intent)
}

fun wazeIntent(context: Context, destination: String): Pair<Boolean, Intent> {
    val pkg = "com.waze"
    return Pair(isInstalled(context, pkg), navigationIntent("waze://?ll=${Uri.encode(destination)}&navigate=yes", pkg))
}

fun hereMapIntent(context: Context, destination: String): Pair<Boolean, Intent> {
    val pkg = "com.here.app.maps"
    return Pair(isInstalled(context, pkg), navigationIntent("here.directions://v1.0/mylocation/${Uri.encode(destination)}", pkg))
}

/** Tencent Map; [reference] names the route request. */
fun tencentMapIntent(context: Context, destination: String, reference: String?): Pair<Boolean, Intent> {
    val pkg = "com.tencent.map"
    val uri = "qqmap://map/routeplan?type=drive&to=${Uri.encode(reference ?: "")}&tocoord=${Uri.encode(destination)}&referer=${context.packageName}"
    return Pair(isInstalled(context, pkg), navigationIntent(uri, pkg))
}

fun petalMapIntent(context: Context, destination: String): Pair<Boolean, Intent> {
    val pkg = "com.huawei.maps.app"
    return Pair(isInstalled(context, pkg), navigationIntent("petalmaps://navigation?daddr=${Uri.encode(destination)}", pkg))
}
