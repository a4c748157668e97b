/*
 * Overrides nothing, so an instance behaves exactly as a plain WebViewClient.
 */
package com.ralvalix.driver.ui.main

import android.webkit.WebViewClient

class NoOpWebViewClient : WebViewClient()
