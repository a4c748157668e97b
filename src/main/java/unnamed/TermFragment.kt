package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import com.mivitra.coastcabdriver.R
import javax.inject.Inject

/**
 * Shows the fleet's terms, or its privacy page when opened from a privacy link, in a web page;
 * Accept closes the screen with RESULT_OK.
 */
class TermFragment @Inject constructor() : BaseFragment<TermViewModel>() {

    override fun getLayoutId(): Int = R.layout.term_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val web = view.findViewById<WebView>(R.id.wvTerms)
        DialogUtils.configureWebView(web)
        web.webViewClient = WebViewClient()
        val terms = activity?.intent?.data?.scheme != "com.example.app.privacy"
        viewModel?.getTermsUrl(terms)?.let { web.loadUrl(it) }
        ViewUtils.onClick(view.findViewById<Button>(R.id.btnAccept)) {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }
}
