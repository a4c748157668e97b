/*
 * Collects touch strokes into a single Path, drawn in black over a white background. isSigned and
 * onSigned change on the first touch-down after creation or after clear. toBitmap renders the
 * current drawing, background included, at the view's size.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A white pad the recipient signs on with a finger; [toBitmap] gives what was drawn.
 */
class SignaturePadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        // This is 6 dp converted to pixels, so at a density of 3.0 the stroke is 18 px wide.
        strokeWidth = 6f * resources.displayMetrics.density
    }
    private val path = Path()

    /** Whether anything has been drawn since the last [clear]. */
    var isSigned = false
        private set

    /** Called when the first stroke starts. */
    var onSigned: (() -> Unit)? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // White is painted on every draw, so the bitmap from toBitmap has an opaque background.
        canvas.drawColor(Color.WHITE)
        canvas.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Each touch-down starts a new subpath, so separate strokes are not joined by a
                // line.
                path.moveTo(event.x, event.y)
                // The callback fires once per signing, not once per stroke, until clear resets the
                // flag.
                if (!isSigned) {
                    isSigned = true
                    onSigned?.invoke()
                }
            }
            MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP -> path.lineTo(event.x, event.y)
            else -> return false
        }
        // Returning true for a down event keeps that gesture's move and up events coming to this
        // view.
        invalidate()
        return true
    }

    fun clear() {
        // isSigned goes back to false, so the next touch-down calls onSigned again.
        path.reset()
        isSigned = false
        invalidate()
    }

    fun toBitmap(): Bitmap {
        // Before layout, width and height are 0, which createBitmap rejects, so each is raised to
        // at least 1 pixel.
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        return bitmap
    }
}
