/*
 * Wraps Android's LocationManager in an Observable. Each subscription registers its own listener
 * for the given provider, every 5 seconds by default, and emits each location it receives. Updates
 * arrive on the main looper, and disposing the subscription removes that listener.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import io.reactivex.Observable

/**
 * The device's location updates as an Observable; disposing the subscription stops them.
 */
class RxLocationManager(private val context: Context) {

    @SuppressLint("MissingPermission")
    fun updates(provider: String = LocationManager.GPS_PROVIDER, intervalMs: Long = 5_000L): Observable<Location> =
        Observable.create { emitter ->
            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val listener = object : LocationListener {
                override fun onLocationChanged(location: Location) = emitter.onNext(location)
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                override fun onProviderEnabled(provider: String) {}
                override fun onProviderDisabled(provider: String) {}
            }
            try {
                // A minimum distance of 0 means updates are limited only by the interval, not by
                // movement. Without location permission this call throws SecurityException, which
                // becomes the stream's error, and no cancellable is set.
                manager.requestLocationUpdates(provider, intervalMs, 0f, listener, Looper.getMainLooper())
                emitter.setCancellable { manager.removeUpdates(listener) }
            } catch (e: SecurityException) {
                emitter.onError(e)
            }
        }
}
