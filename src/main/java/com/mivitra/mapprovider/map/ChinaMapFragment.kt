package com.mivitra.mapprovider.map

import com.google.android.gms.maps.model.PolylineOptions
import com.tencent.tencentmap.mapsdk.maps.model.HeatOverlay
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Polyline
import com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion

/**
 * The map inside China (Tencent); routes and the visible region come back as Tencent types.
 */
class ChinaMapFragment : BaseMapFragment() {

    override fun createPolyline(options: PolylineOptions, onRemove: Runnable): Any = Polyline(onRemove)

    override fun createHeatOverlay(onRemove: Runnable): Any = HeatOverlay(onRemove)

    override fun getVisibleRegion(): Any? {
        val c = corners().map { LatLng(it.latitude, it.longitude) }
        return VisibleRegion(c[0], c[1], c[2], c[3])
    }
}
