// Stand-in for the Tencent Maps SDK's Polyline (the map SDK is not used as a real renderer).
package com.tencent.tencentmap.mapsdk.maps.model;

public class Polyline {
    private final Runnable onRemove;

    public Polyline(Runnable onRemove) {
        this.onRemove = onRemove;
    }

    public void remove() {
        if (onRemove != null) onRemove.run();
    }
}
