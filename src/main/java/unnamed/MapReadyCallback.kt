/*
 * Ties map camera events to the fragment: a camera start turns location tracking on and recenters,
 * and each camera move shows or hides the location button depending on how near the map center is
 * to the driver marker.
 */
package unnamed

import android.view.View
import com.mivitra.coastcabdriver.R
import com.mivitra.mapprovider.map.QUpMap
import kotlin.math.abs

/** Обработчик событий карты [HomeFragment]. */
class MapReadyCallback(private val fragment: HomeFragment) : QUpMap.MapEventListener() {

    override fun onCameraStart() {
        fragment.locationTracking = true
        fragment.centerOnCurrentLocation()
    }

    override fun onCameraMove() {
        // Returns silently if the view, the map center or the driver marker is missing.
        val map = fragment.view?.findViewById<QUpMap?>(R.id.map) ?: return
        val mapCenter = map.center ?: return
        val markerCoordinates = fragment.driverMarker?.let { doubleArrayOf(it.latitude, it.longitude) } ?: return
        // кнопка местоположения скрыта, пока центр карты у маркера водителя
        if (abs((mapCenter.latitude - markerCoordinates[0])) < 0.002
            && abs((mapCenter.longitude - markerCoordinates[1])) < 0.002
        ) {
            ViewUtils.hide(fragment.view?.findViewById<View?>(R.id.btn_location)!!)
        } else {
            ViewUtils.show(fragment.view?.findViewById<View?>(R.id.btn_location)!!)
        }
    }
}
