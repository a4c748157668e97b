/*
 * Hosts the fleet's events web page in a WebView with swipe-to-refresh. The page loads once from
 * the view model's baseUrl with the driver's user id. Every link it follows is intercepted and
 * opened as a new screen, and the page's scripts reach the app through the JSBridge object. Back
 * presses step through the WebView's history first.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.mivitra.coastcabdriver.R
import javax.inject.Inject

/**
 * The fleet's events and campaigns page for drivers. Links the app can open (an event's detail,
 * the leaderboard) leave the page; the page's share action shares the event link.
 */
class EventsFragment @Inject constructor() : BaseFragment<EventsViewModel>() {

    override fun getLayoutId(): Int = R.layout.events_frag

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = view.findViewById<WebView>(R.id.wvEvents)
        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.swEvents)
        // A missing user id becomes an empty string, so the query still ends in userId=.
        val userId = viewModel!!.userId ?: ""
        DialogUtils.configureWebView(webView)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // An event's detail and its leaderboard open in the feed screen.
                val uri = android.net.Uri.parse(url?.trim() ?: "")
                // The last path segment picks the screen. For example, .../events-detail?eventId=7
                // opens the feed detail for event 7, and .../leaderboard does the same with
                // toLeaderBoard set.
                val page = uri.lastPathSegment
                val intent = if (page == "events-detail" || page == "leaderboard") {
                    android.content.Intent(requireActivity(), com.ralvalix.driver.ui.feed_detail.FeedDetailActivity::class.java)
                        .putExtra("eventId", uri.getQueryParameter("eventId")).putExtra("toLeaderBoard", page == "leaderboard")
                } else ViewUtils.intentForUrl(url?.trim(), requireActivity())
                startActivity(intent)
                // Returning true stops the WebView from loading the link itself, so the events
                // page stays where it was.
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                swipe.isRefreshing = false
            }
        }
        webView.addJavascriptInterface(JsBridge(), "JSBridge")
        webView.loadUrl(viewModel!!.baseUrl + "events?userType=driver&userId=" + userId)
        swipe.setColorSchemeResources(R.color.colorPrimary)
        swipe.setOnRefreshListener { webView.reload() }
    }

    override fun onBackPressed(): Boolean {
        val webView = view?.findViewById<WebView>(R.id.wvEvents) ?: return false
        // False lets the host handle back as usual once the page has no history left.
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    /** Called by the page's scripts, off the main thread. */
    inner class JsBridge {
        @JavascriptInterface
        fun showMessageInNative(message: String) {
            val r = Gson().fromJson(message, BridgeMessage::class.java)
            when (r.action) {
                "closeEventUIView" -> activity?.runOnUiThread { activity?.finish() }
                "shareEventUIView" -> {
                    var shareUrl = r.shareUrl
                    // The app and driver parameters are added only when the page sent a link. A
                    // null or empty link is passed on as it is.
                    if (!shareUrl.isNullOrEmpty()) {
                        shareUrl += "&appId=APP_ID&referralCode=${viewModel!!.referralCode}&userType=driver"
                    }
                    viewModel!!.requestShortLink(shareUrl, null, context = requireActivity())
                }
            }
        }
    }
}
