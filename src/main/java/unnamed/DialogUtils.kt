package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.mivitra.coastcabdriver.R
import java.util.Locale

/**
 * Dialog builders and the text helpers used next to them.
 */
object DialogUtils {

    @JvmStatic
    fun createBuilder(context: Context): AlertDialog.Builder = AlertDialog.Builder(context)

    @JvmStatic
    fun createAlertBuilder(context: Context): AlertDialog.Builder = createBuilder(context)

    @JvmStatic
    fun showAlert(activity: Activity?, message: String?, cancelable: Boolean) =
        ViewUtils.showAlert(activity, message, cancelable)

    @JvmStatic
    fun visible(view: View?) = ViewUtils.show(view)

    /**
     * Fills a server message template: each `{name}` is replaced by the value given for it, e.g.
     * "Job {bookId} was taken" with bookId "#123" gives "Job #123 was taken".
     */
    @JvmStatic
    fun buildMessage(
        message: String,
        limit: Any? = null,
        pendingLimit: Any? = null,
        bookId: String? = null,
        userFullName: String? = null,
        fleetName: String? = null
    ): String {
        var text = message
        val values = mapOf(
            "limit" to limit, "pendingLimit" to pendingLimit, "bookId" to bookId,
            "userFullName" to userFullName, "fleetName" to fleetName
        )
        for ((key, value) in values) {
            if (value != null) text = text.replace("{$key}", value.toString())
        }
        return text
    }

    /** A distance in meters in the fleet's unit ("mi" or km), e.g. (1500.0, "km") gives "1.5". */
    @JvmStatic
    fun formatDistance(distance: Double?, unit: String?): String {
        val meters = distance ?: 0.0
        val value = if (unit.equals("mi", ignoreCase = true) || unit == "1") meters / 1609.344 else meters / 1000.0
        return CurrencyFormatter.formatNumber(value)
    }

    /** The distance with its unit label, e.g. "1.5 km". */
    @JvmStatic
    fun formatDistance(context: Context, distance: Double?, unit: String?): String {
        val isMile = unit.equals("mi", ignoreCase = true) || unit == "1"
        return formatDistance(distance, unit) + " " + context.getString(if (isMile) R.string.mi else R.string.km)
    }

    /** Puts [iconRes] at the end of [textView]; a touch on the icon runs [action]. */
    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun setDrawableClick(textView: TextView?, iconRes: Int, action: () -> Unit) {
        textView ?: return
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, iconRes, 0)
        textView.setOnTouchListener { v, event ->
            val icon: Drawable? = textView.compoundDrawablesRelative[2]
            if (event.action == MotionEvent.ACTION_UP && icon != null &&
                event.x >= v.width - v.paddingEnd - icon.bounds.width()
            ) {
                action()
                true
            } else false
        }
    }

    @JvmStatic
    fun setDrawableAction(textView: TextView?, iconRes: Int, action: () -> Unit) = setDrawableClick(textView, iconRes, action)

    @JvmStatic
    fun statusBarHeight(activity: Activity): Int = ViewUtils.getStatusBarHeight(activity.resources)

    @SuppressLint("SetJavaScriptEnabled")
    @JvmStatic
    fun configureWebView(webView: WebView?) {
        webView ?: return
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
    }

    /** Shows the web view once it starts loading a page. */
    @JvmStatic
    fun markPageStarted(view: View?) = ViewUtils.show(view)
}
