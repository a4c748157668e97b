package com.ralvalix.driver.ui.signin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.ServerNotice
import unnamed.SignInFragment
import unnamed.SignInViewModel
import unnamed.replaceFragmentInActivity

internal class SignInActivity : AppActivity2<SignInViewModel>() {
    companion object {
        fun newIntent(context: Context, serverNotice: ServerNotice?): Intent {
            val intent = Intent(context, SignInActivity::class.java)
            intent.putExtra("msg", serverNotice)
            // If this screen is already in the task, every activity above it is cleared instead of
            // a second copy being pushed.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }

    @Inject
    @JvmField
    var fragmentProvider: Lazy<SignInFragment>? = null

    override fun getViewModelClass() = SignInViewModel::class.java

    override fun getLayoutResId() = R.layout.signin_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //reset Job status and BookingID
        AppActivity2.setLastBookingId(0L)
        AppActivity2.setCurrentBookingId(0L)
        AppActivity2.setLastJobStatus(-1)
        AppActivity2.setCurrentJobStatus(-1)

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // Get the fragment
            val fragment = fragmentProvider?.get() as Fragment
            replaceFragmentInActivity(fragment, R.id.contentFrame)
        }
        // Read the two parameters passed in the launching link
        val intent: Intent? = getIntent()
        val uri: String? = intent?.getDataString()
        // The link text after the first "?" is split on commas. For example,
        // "x?phone=123,promo=AB" gives phone "123" and promo "AB". With no "?", or no "=" in a
        // part, indexOf gives -1, so the whole text is kept. Without a second part the promo is empty.
        if (uri != null && uri.isNotEmpty()) {
            val res = uri.substring(uri.indexOf("?") + 1)
            val arr: List<String> = res.split(",")
            val phone = arr.get(0).substring(arr.get(0).indexOf("=")+1)
            val promo = arr.getOrNull(1)?.let { it.substring(it.indexOf("=")+1) } ?: ""
            // The view model is created by super.onCreate, so this must stay below it.
            viewModel!!.handleLinkData(phone, promo, this)
            viewModel!!.setOpenedFromLink(true)
        }
    }

}
