package unnamed

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

/**
 * Draws the spanned text with room for spacesBefore blank spaces before it and spacesAfter after
 * it, so a card number reads in groups without real spaces in the text.
 */
class SpaceSpan(private val spacesBefore: Int, private val spacesAfter: Int) : ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val space = paint.measureText(" ")
        val width = paint.measureText(text, start, end)
        return (width + (spacesBefore + spacesAfter) * space).toInt()
    }

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        canvas.drawText(text, start, end, x + spacesBefore * paint.measureText(" "), y.toFloat(), paint)
    }
}
