/*
 * Shows a hint bubble anchored to a view, using settings gathered on a Builder; TooltipPopup only
 * overrides build() so that it returns its own type. show() reads the builder's fields when it
 * runs, not when build() was called, because the Tooltip keeps the builder itself as b. If the
 * anchor is not yet in a window, show() waits for it. It then measures the content and places it
 * centred above or below the anchor. The open window is kept in popup so that dismiss(), whether
 * called by a tap on the bubble or by a caller, can close it.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A hint bubble shown next to a view (above it for Gravity.TOP, else below), which goes away on
 * a touch outside it.
 */
open class Tooltip protected constructor(protected val b: Builder) {

    /**
     * The window currently shown; it is null before show() and after dismiss().
     */
    private var popup: PopupWindow? = null

    fun show() {
        // With no anchor set, nothing is shown.
        val anchor = b.tipAnchor ?: return
        // A null windowToken means the anchor is not attached yet. The retry is posted to the
        // anchor's queue, runs once the view is attached, and checks again.
        if (anchor.windowToken == null) {
            anchor.post { show() }
            return
        }
        // When layoutRes is 0, a plain TextView is the content. A custom layout must be a TextView
        // or contain one with id android.R.id.text1; otherwise the text is skipped without any
        // error.
        val content = if (b.layoutRes != 0) LayoutInflater.from(b.context).inflate(b.layoutRes, null) else TextView(b.context)
        val textView = content as? TextView ?: content.findViewById(android.R.id.text1)
        textView?.text = b.tipText
        // cornerRadius is in pixels, so the rounding does not scale with screen density.
        content.background = GradientDrawable().apply {
            setColor(b.backgroundColor)
            cornerRadius = 16f
        }
        content.elevation = b.elevation
        val window = PopupWindow(content, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        window.isOutsideTouchable = b.cancelOnTouchOutside
        // Not focusable, so the screen underneath keeps its input focus while the bubble is up.
        window.isFocusable = false
        // The transparent window background leaves only the content's rounded shape visible.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (b.animated) window.animationStyle = android.R.style.Animation_Dialog
        // The content is measured unconstrained before it is shown, because the offsets below need
        // its size before any layout pass.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // Centring: with an anchor 200 px wide and content 120 px wide, the offset is (200-120)/2
        // = 40. Content wider than the anchor gives a negative offset and shifts left.
        val xOff = (anchor.width - content.measuredWidth) / 2
        // showAsDropDown starts below the anchor. For TOP it moves up by the anchor height, the
        // content height and the margin. For example, 48 + 60 + 8 gives -116, which puts the
        // bubble 8 px above the anchor.
        val yOff = if (b.tipGravity == Gravity.TOP) -(anchor.height + content.measuredHeight + b.margin.toInt())
        else b.margin.toInt()
        // A tap on the bubble itself closes it.
        content.setOnClickListener { dismiss() }
        window.showAsDropDown(anchor, xOff, yOff)
        popup = window
    }

    /**
     * Does nothing when nothing is shown, so it can be called repeatedly.
     */
    fun dismiss() {
        popup?.dismiss()
        popup = null
    }

    /**
     * A mutable settings holder in which every setter returns the builder for chaining. The
     * aliases (anchor/setAnchor, layout/setLayout, and so on) all call the same setter.
     */
    open class Builder(val context: Context) {
        var tipAnchor: View? = null
        var tipText: CharSequence = ""
        var layoutRes = 0
        var tipGravity = Gravity.BOTTOM
        var backgroundColor = Color.DKGRAY
        var animated = false
        var margin = 0f
        var transparentOverlay = true
        var showArrow = true
        var elevation = 0f
        var cancelOnTouchOutside = true
        var tipAlpha = 1f
        var tipAutoDismiss = true

        fun anchorView(view: View?) = apply { tipAnchor = view }
        fun anchor(view: View?) = anchorView(view)
        fun setAnchor(view: View?) = anchorView(view)
        fun text(text: CharSequence) = apply { tipText = text }
        fun setText(text: CharSequence) = text(text)
        fun contentView(layoutRes: Int) = apply { this.layoutRes = layoutRes }
        fun layout(layoutRes: Int) = contentView(layoutRes)
        fun setLayout(layoutRes: Int) = contentView(layoutRes)
        fun gravity(gravity: Int) = apply { tipGravity = gravity }
        fun setGravity(gravity: Int) = gravity(gravity)
        fun backgroundColor(color: Int) = apply { backgroundColor = color }
        fun setColor(color: Int) = backgroundColor(color)
        fun animated(animated: Boolean) = apply { this.animated = animated }
        fun margin(margin: Float) = apply { this.margin = margin }
        fun transparentOverlay(transparent: Boolean) = apply { transparentOverlay = transparent }
        fun arrow(show: Boolean) = apply { showArrow = show }
        fun showArrow(show: Boolean) = arrow(show)
        fun elevation(elevation: Float) = apply { this.elevation = elevation }
        fun cancelOnTouchOutside(cancel: Boolean) = apply { cancelOnTouchOutside = cancel }
        fun setCancelable(cancel: Boolean) = cancelOnTouchOutside(cancel)
        fun setAlpha(alpha: Float) = apply { tipAlpha = alpha }
        fun setAutoDismiss(auto: Boolean) = apply { tipAutoDismiss = auto }

        /**
         * open so that subclass builders can return their own tooltip type.
         */
        open fun build(): Tooltip = Tooltip(this)
        fun create(): Tooltip = build()
    }
}

/**
 * The marketplace filter hint: a [Tooltip] built the same way.
 */
class TooltipPopup private constructor(b: Tooltip.Builder) : Tooltip(b) {

    /**
     * The inherited setters are typed as Tooltip.Builder, so a chained call ends with a static
     * type of Tooltip. build() is virtual, though, so the object returned is still a TooltipPopup.
     */
    class Builder(context: Context) : Tooltip.Builder(context) {
        override fun build(): TooltipPopup = TooltipPopup(this)
    }
}
