/*
 * Map listener that, when the camera starts, marks the fragment ready, pads the map by the heights
 * of the top and bottom layouts, and refreshes the list; camera moves show both location buttons.
 */
package unnamed

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.mivitra.coastcabdriver.R
import com.mivitra.mapprovider.map.QUpMap

class MapPaddingCallback(
    private val fragment: BookingDetailFragment
) : QUpMap.MapEventListener() {
    override fun onCameraStart() {
        fragment.isReady = true
        // Any failure while reading views or setting padding is swallowed, so refreshList still
        // runs.
        try {
            val map: QUpMap? = fragment.view?.findViewById(R.id.map)
            val topHeight = fragment.view?.findViewById<ConstraintLayout>(R.id.cst_top)?.height!!
            val bottomHeight = fragment.view?.findViewById<ConstraintLayout>(R.id.cst_st_fare)?.height!!
            // Left and right padding are 8 each, and top and bottom match the layouts' heights,
            // for example 120 and 200.
            map?.setMapPadding(8, topHeight, 8, bottomHeight)
        } catch (throwable: Throwable) {
        }
        fragment.refreshList()
    }

    override fun onCameraMove() {
        ViewUtils.show(fragment.view?.findViewById<View>(R.id.btn_location)!!)
        ViewUtils.show(fragment.view?.findViewById<View>(R.id.btn_st_location)!!)
    }
}
