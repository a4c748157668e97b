package com.mivitra.mapprovider.map

import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.VisibleRegion

/**
 * The map outside China where Google services are available; routes and the visible region come
 * back as Google Maps types.
 */
class GoogleMapFragment : BaseMapFragment() {

    override fun createPolyline(options: PolylineOptions, onRemove: Runnable): Any = Polyline(options, onRemove)

    override fun createHeatOverlay(onRemove: Runnable): Any = TileOverlay(onRemove)

    override fun getVisibleRegion(): Any? {
        val c = corners()
        val builder = LatLngBounds.Builder()
        c.forEach { builder.include(it) }
        return VisibleRegion(c[0], c[1], c[2], c[3], builder.build())
    }
}
