package com.ralvalix.driver.ui.main

import android.webkit.WebView
import com.google.gson.Gson
import com.mivitra.coastcabdriver.R
import unnamed.MoreFragment
import unnamed.HomeFragment
import unnamed.JsMessage
import unnamed.TripsFragment
import unnamed.ViewIds
import unnamed.ViewUtils

/**
 * Handles a JSON message from the page. Its data field picks the action, and other values are
 * ignored.
 */
class JsMessageRunnable(message: String?, activity: MainActivity) : Runnable {

    private val activity: MainActivity = activity
    private val message: String? = message

    override fun run() {
        run {
            // An empty message is skipped; a null one throws at the !!.
            if (message!!.length > 0) {
                // Gson throws JsonSyntaxException when the message is not valid JSON.
                val data = Gson().fromJson<JsMessage>(message, JsMessage::class.java).getData()
                if (data == "close") {
                    val activity = this.activity
                    ViewUtils.showConfirmDialog(activity, R.string.confirm_close_webview, onConfirm = ClearWebViewAction(activity))
                } else if (data == "profileCompleted") {
                    val webview = activity.findViewById<WebView>(ViewIds.mWebView)
                    if (webview != null) {
                        ViewUtils.hide(webview)
                    }
                    activity.getViewModel()!!.setProfileStatus("completed")
                    // Pager positions 0, 1 and 3. as? yields null when the fragment is missing or
                    // of another type, so that refresh is skipped.
                    val tripsFragment = MainActivity.getFragmentAt(activity, 0) as? TripsFragment
                    tripsFragment?.setupTabs()
                    val homeFragment = MainActivity.getFragmentAt(activity, 1) as? HomeFragment
                    homeFragment?.updateReviewBanner()
                    val accountFragment = MainActivity.getFragmentAt(activity, 3) as? MoreFragment
                    accountFragment?.updateStatusView()
                }
            }
        }
    }
}
