package com.mivitra.mapprovider.map

import com.google.android.gms.maps.model.PolylineOptions
import com.huawei.hms.maps.model.LatLng
import com.huawei.hms.maps.model.Polyline
import com.huawei.hms.maps.model.TileOverlay
import com.huawei.hms.maps.model.VisibleRegion

/**
 * The map for devices without Google services (Huawei Map Kit); routes and the visible region
 * come back as Huawei types.
 */
class OpenMapFragment : BaseMapFragment() {

    override fun createPolyline(options: PolylineOptions, onRemove: Runnable): Any = Polyline(onRemove)

    override fun createHeatOverlay(onRemove: Runnable): Any = TileOverlay(onRemove)

    override fun getVisibleRegion(): Any? {
        val c = corners().map { LatLng(it.latitude, it.longitude) }
        return VisibleRegion(c[0], c[1], c[2], c[3])
    }
}
