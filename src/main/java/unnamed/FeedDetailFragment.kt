/*
 * Shows an event detail or leaderboard web page in a WebView inside a swipe-to-refresh container,
 * and lets that page send requests back to the app. onViewCreated chooses the address: the
 * injected url when it is non-empty, otherwise one built from the view model's base URL plus the
 * eventId and toLeaderBoard extras of the host activity's intent. Links the page follows go to
 * ViewUtils.intentForUrl, and an intent it returns is launched instead of loading in place.
 * JsBridge parses JSON messages from page script into BridgeMessage and either leaves for the
 * events screen or builds a share link, reloads the page and asks the view model for a short link.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.ralvalix.driver.ui.events.EventsActivity
import com.mivitra.coastcabdriver.R
import javax.inject.Inject

class FeedDetailFragment @Inject constructor() : BaseFragment<FeedDetailViewModel>() {
    
    // When set and non-empty, loaded instead of the URL built from the event extras
    @JvmField
    @Inject
    var url: String? = null

    override fun getLayoutId(): Int
        = R.layout.feed_detail_frag

    /**
     * Always returns true, so the back press is consumed here: it steps back through the WebView's
     * history while there is any, and only then leaves the screen.
     */
    override fun onBackPressed(): Boolean {
        if (requireView().findViewById<WebView>(ViewIds.wvContent).canGoBack()) {
            requireView().findViewById<WebView>(ViewIds.wvContent).goBack()
        } else openEventsAndFinish()
        return true
    }

    /**
     * The host activity is finished right after EventsActivity starts, so this screen is not left
     * on the back stack.
     */
    fun openEventsAndFinish() {
        startActivityForResult(Intent(requireActivity(), EventsActivity::class.java), 1)
        activity?.finish()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pushing the refresh container down by the status bar height keeps the page content from
        // drawing under the status bar.
        val props = requireView().findViewById<SwipeRefreshLayout>(ViewIds.swFeed).layoutParams as ViewGroup.MarginLayoutParams
        props.topMargin = DialogUtils.statusBarHeight(requireActivity())
        val eventId = activity?.intent?.getStringExtra("eventId")
        // Nullable because there may be no activity; only a true value selects the leaderboard
        // page.
        val fromLeaderboard: Boolean? = activity?.intent?.getBooleanExtra("toLeaderBoard", false)
        // A missing user id is sent as an empty userId parameter rather than stopping the load.
        val userId = viewModel!!.userId ?: ""
        val finalUrl: String? =
            if (!url.isNullOrEmpty()) {
                url
            } else {
                val baseUrl: String = viewModel!!.baseUrl
                if (fromLeaderboard == true) baseUrl + "leaderboard?userType=driver&eventId=" + eventId + "&userId=" + userId
                else baseUrl + "events-detail?userType=driver&eventId=" + eventId + "&userId=" + userId
            }
        if (finalUrl == null) return
        DialogUtils.configureWebView(requireView().findViewById<WebView>(ViewIds.wvContent))
        requireView().findViewById<WebView>(ViewIds.wvContent).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                DialogUtils.markPageStarted(requireView().findViewById<View>(ViewIds.wvContent))
                super.onPageStarted(view, url, favicon)
            }

            // Returning true means the WebView does not load the address itself because an app
            // screen handles it; false lets the WebView navigate as usual.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val navUrl = url?.trim()?.toString()
                val intent = ViewUtils.intentForUrl(navUrl, requireActivity())
                if (intent != null) {
                    startActivity(intent)
                    return true
                }
                return false
            }
        }
        (requireView().findViewById<WebView>(ViewIds.wvContent)).loadUrl(finalUrl)
        // Page script reaches showMessageInNative through the name JSBridge.
        requireView().findViewById<WebView>(ViewIds.wvContent).addJavascriptInterface(JsBridge(eventId), "JSBridge")
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swFeed).setColorSchemeResources(R.color.colorPrimary)
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swFeed).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The spinner is switched off right after the reload is started, not when the page
                // finishes loading.
                requireView().findViewById<WebView>(ViewIds.wvContent).reload()
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.swFeed).isRefreshing = false
            }
        })
    }

    /** Reloads the page shown, so it reflects what the page's last action changed. */
    private fun reloadContent() {
        requireView().findViewById<WebView>(ViewIds.wvContent).reload()
    }

    /**
     * Holds the event id read in onViewCreated so share requests can be tagged with it.
     */
    inner class JsBridge(private val eventId: String?) {
        @JavascriptInterface
        fun showMessageInNative(message: String) {
            val r = Gson().fromJson(message, BridgeMessage::class.java)
            when (r.action) {
                "closeEventUIView" -> openEventsAndFinish()
                "shareLeaderboardView" -> {
                    var shareUrl: String? = r.shareUrl
                    if (!shareUrl.isNullOrEmpty()) {
                        val referralCode = viewModel!!.referralCode
                        // For example, a share URL ending in "?id=5" with referral code R becomes
                        // "?id=5&appId=APP_ID&referralCode=R", and "&userType=driver" is then
                        // added only if that text is not already present.
                        shareUrl += "&appId=APP_ID&referralCode=$referralCode"
                        if (!shareUrl.contains("userType=driver")) shareUrl += "&userType=driver"
                    }
                    activity?.runOnUiThread { reloadContent() }
                    // Runs even when shareUrl is null or empty, passing it on unchanged.
                    viewModel!!.requestShortLink(shareUrl, eventId, "leaderboard", requireActivity())
                }
                "shareEventUIView" -> {
                    var shareUrl = r.shareUrl
                    val referralCode = viewModel!!.referralCode
                    if (!shareUrl.isNullOrEmpty()) {
                        // Unlike the leaderboard case, userType=driver is appended without
                        // checking whether the URL already has it.
                        shareUrl += "&appId=APP_ID&referralCode=$referralCode&userType=driver"
                    }
                    activity?.runOnUiThread { reloadContent() }
                    viewModel!!.requestShortLink(shareUrl, eventId, context = requireActivity())
                }
            }
        }
    }
}
