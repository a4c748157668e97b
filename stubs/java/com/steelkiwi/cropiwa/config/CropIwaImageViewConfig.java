// Stand-in for CropIwa's com.steelkiwi.cropiwa.config.CropIwaImageViewConfig (not served by Maven Central).
package com.steelkiwi.cropiwa.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only change listeners, without CropIwa's scale and translation settings.
 */
public class CropIwaImageViewConfig {
    private final List<ConfigChangeListener> listeners = new ArrayList<>();

    public void addConfigChangeListener(ConfigChangeListener listener) {
        listeners.add(listener);
    }

    public void notifyChanged() {
        for (ConfigChangeListener l : listeners) l.onConfigChanged();
    }
}
