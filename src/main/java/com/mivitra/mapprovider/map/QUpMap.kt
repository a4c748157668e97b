/*
 * Hosts a map inside a FrameLayout: it inflates its own layout, picks one map fragment at initMap,
 * and adds that fragment into this view's container through a fragment transaction. Almost every
 * other public member forwards to the chosen MapInterface and does nothing or returns null until
 * attachMap has stored one. If suspendMap was called first, or the transaction throws,
 * pendingAttach stays true and resumeMap retries the attach.
 */
package com.mivitra.mapprovider.map

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.mivitra.coastcabdriver.R
import unnamed.AppUtils
import unnamed.ChinaPolygonChecker
import unnamed.MapMarker

class QUpMap @JvmOverloads constructor(
		context: Context,
		attrs: AttributeSet
) : FrameLayout(context, attrs) {
	var listener: MapEventListener? = null
	/**
	 * Null until initMap runs. Then false, or the region check's result when a location is given.
	 */
	private var inRegion: Boolean? = null

	abstract class MapListenerBase

	/* Main map event listener */
	open class MapEventListener : MapListenerBase() {
		open fun onMapTap() {}
		open fun onGestureChanged(gesture: Boolean) {}
		open fun onCameraStart() {}
		open fun onCameraMove() {}
		open fun onCameraStop() {}
	}

	private var mapInterface: MapInterface? = null

	init {
		inflateLayout()
	}

	fun inflateLayout() {
		val inflater = LayoutInflater.from(context)
		inflater.inflate(R.layout.qup_map_view, this)
	}

	private var fragmentManager: FragmentManager? = null
	/**
	 * Set true on each attach attempt and cleared only after commit succeeds.
	 */
	private var pendingAttach = false
	private var displayMode = DISPLAY_FOREGROUND

	/**
	 * Attach qupMap to activity
	 */
	fun attachMap(fragmentManager: FragmentManager?, mapInterface: MapInterface?) {
		// Throws before any state changes, so an earlier attachment is kept.
		if (mapInterface == null || fragmentManager == null) throw IllegalArgumentException("Either mapInterface or fragmentManager is null")
		this.mapInterface = mapInterface
		this.fragmentManager = fragmentManager
		// A listener is passed on only if it was set beforehand; initMap sets it before calling
		// here.
		listener?.let {
			this.mapInterface?.setEventListener(it)
		}
		pendingAttach = true
		//defer attaching while the map is suspended
		if (displayMode == DISPLAY_BACKGROUND) return
		try {
			val fragmentTransaction = fragmentManager.beginTransaction()
			// Uses this view's own id as the container. A mapInterface that is not a Fragment
			// fails the cast here and leaves the attach pending.
			fragmentTransaction.add(id, this.mapInterface as Fragment)
			fragmentTransaction.commit()
			pendingAttach = false
		} catch (ex: Throwable) {
			//errors while attaching are ignored, the attach stays pending
		}
	}

	/**
	 * initMap logic:
	 * 		preferGoogle && location in China -> chinaMap
	 * 		preferGoogle && AppUtils reports unavailable -> openMap
	 * 		else googleMap
	 */
	fun initMap(fragmentManager: FragmentManager,
				preferGoogle: Boolean,
				location: LatLng?,
				listener: MapEventListener,
				instantInitMap: Boolean) {
		this.listener = listener
		// With a null location this stays false and no preference is saved.
		inRegion = false
		location?.let {
			inRegion = ChinaPolygonChecker.isInChina(context, it)
			MapPreferences.get(context).save(inRegion!!)
		}

		/** pick the map implementation */
		val mapFragment = when {
			// For example, preferGoogle true and a location inside the region gives
			// ChinaMapFragment. preferGoogle false always gives GoogleMapFragment, whatever the
			// location.
			preferGoogle && inRegion == true -> ChinaMapFragment()
			preferGoogle && !AppUtils.isAvailable(context) -> OpenMapFragment()
			else -> GoogleMapFragment()
		}
		// Called before attachMap, so it takes effect before the fragment is added.
		if (instantInitMap) mapFragment.setInstant()
		attachMap(fragmentManager, mapFragment)
	}

	val visibleRegion: Any? get() = mapInterface?.getVisibleRegion()
	fun getMarkerData(marker: MapMarker<*>): Any? = mapInterface?.getMarkerData(marker)
	fun addMarker(marker: MapMarker<*>): Any? = mapInterface?.addMarker(marker)
	val zoomLevel: Float? get() = mapInterface?.getZoomLevel()
	val center: LatLng? get() = mapInterface?.getCenter()
	fun moveToBounds(latLngBounds: LatLngBounds) { mapInterface?.moveToBounds(latLngBounds) }
	fun animateToBounds(latLngBounds: LatLngBounds, padding: Int) { mapInterface?.newLatLngBounds(latLngBounds, padding) }
	fun moveTo(latLng: LatLng, animated: Boolean) { mapInterface?.moveTo(latLng, animated) }
	/**
	 * Only defers later attaches; a fragment already added stays attached.
	 */
	fun suspendMap() { displayMode = DISPLAY_BACKGROUND }
	fun addPolyline(rectOptions: PolylineOptions): Any? { return mapInterface?.addPolyline(rectOptions) }
	fun drawRoute(listLocation: List<LatLng>, markerResId: Int): Any? {
		return mapInterface?.drawRoute(listLocation, markerResId)
	}
	fun clearMap() { mapInterface?.clear() }
	fun zoomToLevel(zoomLevel: Float) { mapInterface?.zoomTo(zoomLevel) }
	fun setFocus(focus: Point) { mapInterface?.setFocus(focus) }
	fun setGestureEnable(gestureEnable: Boolean) { mapInterface?.setGestureEnable(gestureEnable) }
	fun setOnCameraIdleListener(cameraIdleListener: () -> Unit) { mapInterface?.setOnCameraIdleListener(cameraIdleListener) }
	fun setOnMarkerClick(onMarkerClick: (event: Any) -> Unit) { mapInterface?.setOnMarkerClick(onMarkerClick) }
	fun setRotateGesturesEnabled(rotateEnable: Boolean) { mapInterface?.setRotateGesturesEnabled(rotateEnable) }
	fun setMyLocationEnabled(myLocationEnable: Boolean) { mapInterface?.setMyLocationEnabled(myLocationEnable) }

	fun resumeMap() {
		displayMode = DISPLAY_FOREGROUND
		// Only true after an attachMap call that passed its null checks, so the stored manager and
		// interface are non-null here.
		if (pendingAttach) {
			try {
				attachMap(fragmentManager, mapInterface)
			} catch (ex: Exception) {
				ex.printStackTrace()
			}
		}
	}

	fun setMapPadding(paddingLeft: Int, paddingTop: Int, paddingRight: Int, paddingBottom: Int) {
		mapInterface?.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
	}

	fun destroyMap() {
		// The reference is kept, so later forwarded calls still reach the destroyed interface.
		mapInterface?.destroy()
	}

	companion object {
		/**
		 * Only compared against displayMode; any two distinct values would work.
		 */
		private const val DISPLAY_BACKGROUND = 1
		private const val DISPLAY_FOREGROUND = 2
	}

}
