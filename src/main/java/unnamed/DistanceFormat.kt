package unnamed

import android.content.Context
import java.util.Locale

/**
 * A distance given in kilometres, in the fleet's unit: "2.4 km", or "1.5 mi" when the unit is miles.
 */
fun formatDistance(context: Context, distanceKm: Double?, unit: String?): String {
    val km = distanceKm ?: 0.0
    val miles = unit.equals("mi", ignoreCase = true) || unit.equals("mile", ignoreCase = true)
    val value = if (miles) km / 1.609344 else km
    return String.format(Locale.getDefault(), "%.1f %s", value, if (miles) "mi" else "km")
}
