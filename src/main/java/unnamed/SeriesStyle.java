/*
 * Holds the look of one chart series: label, legend form, stroke width, point size, dash effect
 * and color. All fields are public and mutable, and the no-argument constructor keeps the field
 * defaults.
 */
package unnamed;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.Legend;

public class SeriesStyle {
    public String label;
    public Legend.LegendForm mode = Legend.LegendForm.DEFAULT;
    /**
     * strokeWidth and pointSize start as NaN, which equals nothing, not even itself, so checks for
     * it need Float.isNaN.
     */
    public float strokeWidth = Float.NaN;
    public float pointSize = Float.NaN;
    public DashPathEffect dashEffect = null;
    public int color = 1122867;

    public SeriesStyle() {}

    public SeriesStyle(String label, Legend.LegendForm mode, float strokeWidth, float pointSize, DashPathEffect dashEffect, int color) {
        this.label = label;
        this.mode = mode;
        this.strokeWidth = strokeWidth;
        this.pointSize = pointSize;
        this.dashEffect = dashEffect;
        this.color = color;
    }
}
