package unnamed;

import android.graphics.Paint;

public class LabelConfig extends BaseLabel {
    public Paint.Align alignment = Paint.Align.RIGHT;
    public String description = "Description Label";
    public LabelStyle labelStyle;

    /**
     * The text size is 8dp converted to pixels at construction; alignment starts as RIGHT.
     */
    public LabelConfig() {
        textSize = Dp.toPixels(8.0F);
    }

    public LabelStyle getLabelStyle() {
        return labelStyle;
    }

    public String getDescription() {
        return this.description;
    }

    public Paint.Align getAlignment() {
        return this.alignment;
    }
}
