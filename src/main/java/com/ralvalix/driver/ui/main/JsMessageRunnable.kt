/*
 * Reacts to a JSON message from the web page, where the data field of the parsed JsMessage picks
 * the action. "close" asks for confirmation before ClearWebViewAction hides the WebView;
 * "profileCompleted" hides it at once, marks the profile completed and refreshes the trips, home
 * and account pages.
 */
package com.ralvalix.driver.ui.main

import android.webkit.WebView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.mivitra.coastcabdriver.R
import unnamed.MoreFragment
import unnamed.HomeFragment
import unnamed.JsMessage
import unnamed.TripsFragment
import unnamed.ViewIds
import unnamed.ViewUtils

class JsMessageRunnable(message: String?, activity: MainActivity) : Runnable {

    private val activity: MainActivity = activity
    private val message: String? = message

    override fun run() {
        run {
            // An empty or null message is skipped.
            if (!message.isNullOrEmpty()) {
                // Malformed JSON is caught and yields null, as does a null JsMessage, so such
                // messages match no branch and are ignored.
                val data = try {
                    Gson().fromJson<JsMessage>(message, JsMessage::class.java)?.getData()
                } catch (e: JsonSyntaxException) {
                    null
                }
                if (data == "close") {
                    val activity = this.activity
                    ViewUtils.showConfirmDialog(activity, R.string.confirm_close_webview, onConfirm = ClearWebViewAction(activity))
                } else if (data == "profileCompleted") {
                    val webview = activity.findViewById<WebView>(ViewIds.mWebView)
                    if (webview != null) {
                        ViewUtils.hide(webview)
                    }
                    activity.getViewModel()!!.setProfileStatus("completed")
                    // The safe casts skip any page whose fragment at 0, 1 or 3 is not of the
                    // expected type, so one missing page does not stop the others.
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
