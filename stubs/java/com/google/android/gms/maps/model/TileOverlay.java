// Stand-in for the Google Maps SDK's TileOverlay (the maps SDK is not used as a real renderer): an overlay that can be removed.
package com.google.android.gms.maps.model;

public class TileOverlay {
    private final Runnable onRemove;

    public TileOverlay(Runnable onRemove) {
        this.onRemove = onRemove;
    }

    public void remove() {
        if (onRemove != null) onRemove.run();
    }
}
