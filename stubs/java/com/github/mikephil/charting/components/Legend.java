// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (not on Maven Central): only the LegendForm enum that unnamed.SeriesStyle uses.
package com.github.mikephil.charting.components;

public class Legend {
    /** Shape drawn next to a legend entry; DEFAULT means the legend's own choice. */
    public enum LegendForm {
        NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE
    }
}
