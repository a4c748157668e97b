/*
 * Darkens everything except a circular window whose centre is half the width across and one third
 * of the height down, with a radius of half the width. onDraw rebuilds the circle path on every
 * frame, clips the canvas to the area outside it and fills that area with a dark colour.
 */
package com.ralvalix.driver.ui.facemask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public final class FocusView extends View {
   public final Path focusPath = new Path();
   public Paint circlePaint;
   public Paint pathPaint;

   /**
    * Creates both paints with colour 0 and a stroke width of 10. The constructor calls this
    * method, so the paints exist before the first draw.
    */
   public final void initPaints() {
      this.circlePaint = new Paint();
      Paint paint = this.circlePaint;
      if(paint != null) {
         paint.setColor(0);
      }

      paint = this.circlePaint;
      if(paint != null) {
         paint.setStrokeWidth(10.0F);
      }

      this.pathPaint = new Paint();
      paint = this.pathPaint;
      if(paint != null) {
         paint.setColor(0);
      }

      paint = this.pathPaint;
      if(paint != null) {
         paint.setStrokeWidth(10.0F);
      }

   }

   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // Resetting first leaves one circle sized to the current view on each frame. For example,
      // 1080×1920 gives a centre of (540, 640) and a radius of 540.
      this.focusPath.reset();
      this.focusPath.addCircle(this.getWidth() / 2.0F, this.getHeight() / 3.0F, this.getWidth() / 2.0F, Path.Direction.CW);
      // Inverse fill so that everything outside the circle is painted
      this.focusPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
      canvas.drawCircle(this.getWidth() / 2.0F, this.getHeight() / 3.0F, this.getWidth() / 2.0F, this.circlePaint);
      canvas.drawPath(this.focusPath, this.pathPaint);
      // Clipping to the inverse-filled path limits the following drawColor to the area outside the
      // circle.
      canvas.clipPath(this.focusPath);
      int backgroundColor = Color.parseColor("#252830");
      canvas.drawColor(backgroundColor);
   }

   public FocusView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.initPaints();
   }
}
