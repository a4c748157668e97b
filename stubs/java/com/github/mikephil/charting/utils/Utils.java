// Stand-in for MPAndroidChart's com.github.mikephil.charting.utils.Utils (not on Maven Central): only the dp-to-pixel conversion, using the system display metrics.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public abstract class Utils {
    public static float convertDpToPixel(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
