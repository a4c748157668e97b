// Stand-in for CropIwa's com.steelkiwi.cropiwa.config.ConfigChangeListener (not served by Maven Central).
package com.steelkiwi.cropiwa.config;

public interface ConfigChangeListener {
    void onConfigChanged();
}
