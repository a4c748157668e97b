/*
 * Shows the signature screen by putting one injected fragment into the content frame. The
 * overrides give the view model class and layout, and createIntent launches it with no extras.
 */
package com.ralvalix.driver.ui.signature

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.SignatureFragment
import unnamed.SignatureViewModel
import unnamed.replaceFragmentInActivity

internal class SignatureActivity : AppActivity2<SignatureViewModel>() {
    companion object {
        fun createIntent(context: Context) =
            Intent(context, SignatureActivity::class.java)
    }

    @Inject
    @JvmField
    var fragmentProvider: Lazy<SignatureFragment>? = null

    override
    fun getViewModelClass() = SignatureViewModel::class.java

    override
    fun getLayoutResId() = R.layout.signature_act

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the fragment manager brings back the frame's fragment itself, so a new
        // one is added only when the frame is empty.
        if (null == supportFragmentManager.findFragmentById(R.id.contentFrame)) {
            // Get the fragment
            val fragment = fragmentProvider?.get() as Fragment
            replaceFragmentInActivity(fragment, R.id.contentFrame)
        }
    }

}
