// Stand-in for the Tencent Maps SDK's HeatOverlay (the map SDK is not used as a real renderer).
package com.tencent.tencentmap.mapsdk.maps.model;

public class HeatOverlay {
    private final Runnable onRemove;

    public HeatOverlay(Runnable onRemove) {
        this.onRemove = onRemove;
    }

    public void remove() {
        if (onRemove != null) onRemove.run();
    }
}
