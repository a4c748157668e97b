package com.mivitra.mapprovider.map

import android.graphics.Point
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import unnamed.MapMarker

/**
 * What QUpMap asks of the map it shows, whichever provider (Google, China, open) draws it.
 * Markers, routes and overlays come back as the provider's own objects.
 */
interface MapInterface {
    fun setInstant()
    fun setEventListener(listener: QUpMap.MapEventListener)
    fun getVisibleRegion(): Any?
    fun addMarker(marker: MapMarker<*>): Any?
    fun getMarkerData(marker: MapMarker<*>): Any?
    fun getZoomLevel(): Float
    fun getCenter(): LatLng?
    fun moveToBounds(bounds: LatLngBounds)
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int)
    fun moveTo(latLng: LatLng, animated: Boolean)
    fun addPolyline(options: PolylineOptions): Any?
    fun drawRoute(points: List<LatLng>, markerResId: Int): Any?
    fun clear()
    fun zoomTo(zoomLevel: Float)
    fun setFocus(focus: Point)
    fun setGestureEnable(enable: Boolean)
    fun setOnCameraIdleListener(listener: () -> Unit)
    fun setOnMarkerClick(listener: (event: Any) -> Unit)
    fun setRotateGesturesEnabled(enable: Boolean)
    fun setMyLocationEnabled(enable: Boolean)
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int)
    fun destroy()
}
