// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase (not on Maven Central): only the text size that unnamed.LabelConfig sets.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    /** Text size in pixels. */
    protected float mTextSize = 10f;
}
