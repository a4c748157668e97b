/*
 * Chart component holding a description label's text, alignment and labelStyle point. Text size
 * defaults to 8 dp converted to pixels, alignment defaults to right, and labelStyle starts as
 * null.
 */
package unnamed;

import android.graphics.Paint;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

public class LabelConfig extends ComponentBase {
    public Paint.Align alignment = Paint.Align.RIGHT;
    public String description = "Description Label";
    public MPPointF labelStyle;

    public LabelConfig() {
        mTextSize = Utils.convertDpToPixel(8.0F);
    }

    public MPPointF getLabelStyle() {
        return labelStyle;
    }

    public String getDescription() {
        return this.description;
    }

    public Paint.Align getAlignment() {
        return this.alignment;
    }
}
