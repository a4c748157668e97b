package unnamed

import com.mivitra.mapprovider.map.QUpMap

/**
 * Once the delivery map is up, places the job's markers and route. The fragment's locating flag
 * then stays set, so refreshLocation does not set the map up again.
 */
class MapInitCallback(private val fragment: DeliveryFragment) : QUpMap.MapEventListener() {
    override fun onCameraStart() {
        if (fragment.locating || !fragment.isAdded) return
        val book = fragment.book ?: return
        fragment.setLocating(true)
        fragment.drawDeliveryRoute(book)
    }
}
