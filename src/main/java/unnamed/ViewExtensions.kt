package unnamed

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

/** Visibility and click helpers for views, as the screens call them. */

fun View.show() {
    visibility = View.VISIBLE
}

fun View.visible() = show()

fun View.showView() = show()

fun View.hide() {
    visibility = View.GONE
}

fun View.gone() = hide()

fun View.hideView() = hide()

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.onClick(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}

fun View.click(action: (View) -> Unit) = onClick(action)

fun View.clickable(action: (View) -> Unit) = onClick(action)

/** Click on a row that wraps its content: the whole view is clickable. */
fun View.setOnWrapClick(action: (View) -> Unit) {
    isClickable = true
    onClick(action)
}

fun TextView.onTextClick(action: (View) -> Unit) = setOnWrapClick(action)

/** Shows [iconRes] at the start of the text; a tap anywhere on the text runs [action]. */
fun TextView.setIconClick(@DrawableRes iconRes: Int, action: (View) -> Unit) {
    setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0)
    setOnWrapClick(action)
}

fun View.rotate(degrees: Float) {
    rotation = degrees
}

/** Tints the view's background with the colour resource [colorRes]. */
fun View.applyTint(@ColorRes colorRes: Int) {
    ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)))
}

fun View.tintBackground(@ColorRes colorRes: Int) = applyTint(colorRes)

fun View.setOnClick(action: (View) -> Unit) = onClick(action)

/** Inside a fragment: show or hide one of its views, as ViewUtils does. */
fun Fragment.show(view: View?) = ViewUtils.show(view)

fun Fragment.hide(view: View?) = ViewUtils.hide(view)

fun Fragment.invisible(view: View?) = ViewUtils.invisible(view)

fun Fragment.showView(view: View?) = ViewUtils.show(view)

fun Fragment.hideView(view: View?) = ViewUtils.hide(view)

private const val CLICK_THROTTLE_MS = 500L

/** A click that is taken at most once every half second, so a double tap does not act twice. */
fun View.clicksThrottle(action: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = android.os.SystemClock.elapsedRealtime()
        if (now - lastClick >= CLICK_THROTTLE_MS) {
            lastClick = now
            action(it)
        }
    }
}

/** The title of the fragment's screen. */
fun Fragment.setToolbarTitle(title: CharSequence) {
    activity?.title = title
}

fun Fragment.gone(view: View?) = ViewUtils.hide(view)

fun Fragment.visible(view: View?) = ViewUtils.show(view)

fun Fragment.rotate(view: View?, degrees: Float) = ViewUtils.rotate(view, degrees)
