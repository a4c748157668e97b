package unnamed

import android.annotation.SuppressLint
import android.webkit.WebView

/**
 * Settings of the main screen's profile page web view: scripts, storage and file access.
 */
object WebViewUtils {

    @SuppressLint("SetJavaScriptEnabled")
    fun configure(webView: WebView?) {
        webView ?: return
        DialogUtils.configureWebView(webView)
        webView.settings.allowFileAccess = true
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
    }
}
