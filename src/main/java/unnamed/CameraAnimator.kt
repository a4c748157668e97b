package unnamed

import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator
import com.google.android.gms.maps.model.LatLng

/**
 * Slides a marker placed on the map (the object addMarker gave back) to a new position over one
 * second, so the driver's car moves smoothly between location updates.
 */
class CameraAnimator(private val marker: Any) {

    fun animate(target: LatLng) {
        val mapMarker = marker as? MapMarker<*> ?: return
        val startLat = mapMarker.latitude
        val startLng = mapMarker.longitude
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 1000
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            val f = it.animatedFraction.toDouble()
            mapMarker.setPosition(startLat + (target.latitude - startLat) * f, startLng + (target.longitude - startLng) * f)
        }
        animator.start()
    }
}
