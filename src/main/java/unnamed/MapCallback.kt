package unnamed

import androidx.constraintlayout.widget.ConstraintLayout
import com.mivitra.coastcabdriver.R
import com.mivitra.mapprovider.map.QUpMap

/**
 * Map events of the reservation detail: once the camera first moves, the map is padded so the
 * route is not hidden under the top card and the bottom sheet.
 */
class MapCallback(
    private val fragment: BookReservationDetailFragment
) : QUpMap.MapEventListener() {
    override fun onCameraStart() {
        try {
            val map: QUpMap? = fragment.view?.findViewById(R.id.map)
            val topHeight = fragment.view?.findViewById<ConstraintLayout>(R.id.cst_top)?.height ?: 0
            val bottomHeight = fragment.view?.findViewById<android.view.View>(R.id.cst_slide)?.height ?: 0
            map?.setMapPadding(8, topHeight, 8, bottomHeight)
        } catch (throwable: Throwable) {
        }
    }
}
