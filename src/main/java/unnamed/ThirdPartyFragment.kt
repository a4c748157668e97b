package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.mivitra.coastcabdriver.R
import javax.inject.Inject

/**
 * Shows a payment gateway's own page (a 3-D Secure check or an e-wallet checkout). When the page
 * sends the browser back to another host (the merchant's return address), that address is handed
 * to the caller as "new3rdUrl" with RESULT_OK.
 */
class ThirdPartyFragment @Inject constructor() : BaseFragment<ThirdPartyViewModel>() {

    override fun getLayoutId(): Int = R.layout.third_party_frag

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val request = requireActivity().intent.getSerializableExtra("TopUpGCashResponse")
                as ThreeDsRequest.ThreeDsRequestBuilder? ?: return
        val url = request.url ?: return
        var startHost = Uri.parse(url).host
        val webView = view.findViewById<WebView>(R.id.webView)
        val progress = view.findViewById<ProgressBar>(R.id.progress)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, newUrl: String): Boolean {
                val host = Uri.parse(newUrl).host
                if (startHost != null && host != null && host != startHost) {
                    finishWith(newUrl)
                    return true
                }
                return false
            }

            override fun onPageStarted(view: WebView, pageUrl: String?, favicon: Bitmap?) {
                if (startHost == null) startHost = pageUrl?.let { Uri.parse(it).host }
                progress.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, pageUrl: String?) {
                progress.visibility = View.GONE
            }
        }
        // "html" requests carry the page itself instead of its address.
        if ("html".equals(request.type, true)) {
            webView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null)
        } else {
            webView.loadUrl(url)
        }
    }

    private fun finishWith(returnUrl: String) {
        val activity = activity ?: return
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("new3rdUrl", returnUrl))
        activity.finish()
    }
}
