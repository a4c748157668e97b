// Stand-in for CropIwa's com.steelkiwi.cropiwa.config.CropIwaOverlayConfig (not served by Maven Central).
package com.steelkiwi.cropiwa.config;

public class CropIwaOverlayConfig {
    private boolean dynamicCrop = true;

    public CropIwaOverlayConfig setDynamicCrop(boolean enabled) {
        dynamicCrop = enabled;
        return this;
    }

    public boolean isDynamicCrop() {
        return dynamicCrop;
    }

    public void apply() {
    }
}
