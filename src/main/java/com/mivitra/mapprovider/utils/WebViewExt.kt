package com.mivitra.mapprovider.utils

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Sets a web view up for the app's guide pages: JavaScript and DOM storage on, links kept inside
 * the view.
 */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.initWebView() {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    webViewClient = WebViewClient()
}
