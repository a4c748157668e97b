// Stand-in for the Huawei Map Kit's Polyline (the map SDK is not used as a real renderer).
package com.huawei.hms.maps.model;

public class Polyline {
    private final Runnable onRemove;

    public Polyline(Runnable onRemove) {
        this.onRemove = onRemove;
    }

    public void remove() {
        if (onRemove != null) onRemove.run();
    }
}
