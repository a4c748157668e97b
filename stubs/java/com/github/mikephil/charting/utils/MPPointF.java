// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.MPPointF (not on Maven Central): a point of two floats, the position type of unnamed.LabelConfig.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;
}
