// Stand-in for the Google Maps SDK's Polyline (the maps SDK is not used as a real renderer): a drawn route that can be removed.
package com.google.android.gms.maps.model;

public class Polyline {
    private final PolylineOptions options;
    private final Runnable onRemove;

    public Polyline(PolylineOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public PolylineOptions getOptions() { return options; }

    public void remove() {
        if (onRemove != null) onRemove.run();
    }
}
