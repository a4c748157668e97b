// Stand-in for the Huawei Map Kit's TileOverlay (the map SDK is not used as a real renderer).
package com.huawei.hms.maps.model;

public class TileOverlay {
    private final Runnable onRemove;

    public TileOverlay(Runnable onRemove) {
        this.onRemove = onRemove;
    }

    public void remove() {
        if (onRemove != null) onRemove.run();
    }
}
