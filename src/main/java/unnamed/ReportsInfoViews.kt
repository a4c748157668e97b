package unnamed

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.Editable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

/** Whether the text contains the given text, ignoring case; a null text contains nothing. */
fun String?.containsText(text: String): Boolean = this?.contains(text, ignoreCase = true) == true

/** The colour of a colour resource in this context's theme. */
fun Context.resolveColor(@ColorRes res: Int): Int = ContextCompat.getColor(this, res)

/** Runs action with the new text after every change of the text. */
fun TextView.onTextChange(action: (CharSequence?) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = action(s)
        override fun afterTextChanged(s: Editable?) = Unit
    })
}

/** Puts the cursor in the view and opens the keyboard for it. */
fun focus(view: View?) {
    view ?: return
    view.requestFocus()
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/** Shows the view by growing its height from 0 to its full height. */
fun View.expand() {
    measure(
        View.MeasureSpec.makeMeasureSpec((parent as? View)?.width ?: 0, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    )
    val target = measuredHeight
    layoutParams.height = 0
    visibility = View.VISIBLE
    ValueAnimator.ofInt(0, target).apply {
        duration = ANIMATION_MS
        addUpdateListener {
            layoutParams.height = if (it.animatedFraction == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else it.animatedValue as Int
            requestLayout()
        }
        start()
    }
}

/** Hides the view by shrinking its height to 0; its layout height is restored afterwards. */
fun View.collapse() {
    val start = measuredHeight
    val originalHeight = layoutParams.height
    ValueAnimator.ofInt(start, 0).apply {
        duration = ANIMATION_MS
        addUpdateListener {
            if (it.animatedFraction == 1f) {
                visibility = View.GONE
                layoutParams.height = originalHeight
            } else {
                layoutParams.height = it.animatedValue as Int
            }
            requestLayout()
        }
        start()
    }
}

/** Slides the view in from the side. */
fun Context.animateIn(view: View) {
    view.visibility = View.VISIBLE
    view.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left))
}

/**
 * The picture a driver exports to share the referral code: avatar (when given), name, business
 * name, the QR code, the code itself and the bonus text (HTML), on white.
 */
fun composeQrImage(
    activity: Activity,
    qrImage: Bitmap,
    avatar: Bitmap?,
    businessName: String,
    bonus: String,
    referralCode: String,
    name: String
): Bitmap? {
    val density = activity.resources.displayMetrics.density
    val width = qrImage.width + (64 * density).toInt()
    val padding = 16 * density
    val avatarSize = (72 * density).toInt()
    val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = 18 * density
        typeface = Typeface.DEFAULT_BOLD
        textAlign = Paint.Align.CENTER
    }
    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = 14 * density
        textAlign = Paint.Align.CENTER
    }
    val bonusText = HtmlCompat.fromHtml(bonus, HtmlCompat.FROM_HTML_MODE_LEGACY)
    val bonusPaint = TextPaint(textPaint).apply { textAlign = Paint.Align.LEFT }
    val bonusLayout = StaticLayout(bonusText, bonusPaint, width - (2 * padding).toInt(), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
    val lineHeight = titlePaint.fontSpacing
    val height = padding * 2 + (if (avatar != null) avatarSize + padding else 0f) +
        lineHeight * 2 + qrImage.height + lineHeight + padding + bonusLayout.height
    val bitmap = Bitmap.createBitmap(width, height.toInt(), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.WHITE)
    val centerX = width / 2f
    var y = padding
    if (avatar != null) {
        val scaled = Bitmap.createScaledBitmap(avatar, avatarSize, avatarSize, true)
        canvas.drawBitmap(scaled, centerX - avatarSize / 2f, y, null)
        y += avatarSize + padding
    }
    y += lineHeight
    canvas.drawText(name, centerX, y, titlePaint)
    y += lineHeight
    canvas.drawText(businessName, centerX, y, textPaint)
    canvas.drawBitmap(qrImage, centerX - qrImage.width / 2f, y, null)
    y += qrImage.height + lineHeight
    canvas.drawText(referralCode, centerX, y, titlePaint)
    y += padding
    canvas.save()
    canvas.translate(padding, y)
    bonusLayout.draw(canvas)
    canvas.restore()
    return bitmap
}

private const val ANIMATION_MS = 250L
