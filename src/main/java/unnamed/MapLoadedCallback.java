/*
 * Map event listener handed to QUpMap.initMap by the fragment's location callback. On each
 * camera-start event it marks the fragment's map as ready, turns off rotate gestures and then
 * calls destroyMap on the same map view.
 */
package unnamed;

import com.mivitra.coastcabdriver.R;
import com.mivitra.mapprovider.map.QUpMap;

// Locks the map rotation once the map of TripDetailsFragment is ready.
public final class MapLoadedCallback extends QUpMap.MapEventListener {
    public final TripDetailsFragment fragment;

    public MapLoadedCallback(TripDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCameraStart() {
        // A detached fragment would make requireView throw, so such events are ignored.
        if (!fragment.isAdded()) return;
        // Any exception from these calls is swallowed, so the ready flag can already be set when a
        // later map call fails.
        try {
            fragment.setMapReady(true);
            ((QUpMap) fragment.requireView().findViewById(R.id.map)).setRotateGesturesEnabled(false);
            ((QUpMap) fragment.requireView().findViewById(R.id.map)).destroyMap();
        } catch (Throwable ignored) {
        }
    }
}
