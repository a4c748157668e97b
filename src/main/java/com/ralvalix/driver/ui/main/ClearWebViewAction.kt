/*
 * Used as a confirm action: it looks up the activity's WebView by ViewIds.mWebView and passes it
 * to ViewUtils.hide.
 */
package com.ralvalix.driver.ui.main

import android.webkit.WebView
import unnamed.ViewIds
import unnamed.ViewUtils

class ClearWebViewAction(activity: MainActivity) : Function0<Unit> {

    private val activity: MainActivity = activity

    override fun invoke() {
        val webview = activity.findViewById<WebView>(ViewIds.mWebView)
        ViewUtils.hide(webview)
    }
}
