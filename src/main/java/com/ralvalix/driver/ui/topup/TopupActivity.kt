/*
 * Shows the top-up screen for an account passed in the intent; onCreate turns on the up button and
 * places the injected fragment into the content frame on first creation.
 */
package com.ralvalix.driver.ui.topup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.AccountInfo
import unnamed.TopUpFragment
import unnamed.TopUpViewModel
import unnamed.replaceFragmentInActivity

class TopupActivity : AppActivity2<TopUpViewModel>() {

    companion object {
        fun createIntent(context: Context, model: AccountInfo): Intent {
            val intent = Intent(context, TopupActivity::class.java)
            // The account goes under the "MinimumBalance" key, so whatever reads it must use that
            // name; CLEAR_TOP drops activities stacked above an existing instance.
            intent.putExtra("MinimumBalance", model)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }
    @Inject
    @JvmField
    var fragmentProvider: Lazy<TopUpFragment>? = null

    override fun getViewModelClass() = TopUpViewModel::class.java

    override fun getLayoutResId() = R.layout.top_up_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)

        // A fragment restored after recreation is kept, not duplicated.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // Get the fragment
            val fragment = fragmentProvider?.get() as Fragment
            replaceFragmentInActivity(fragment, R.id.contentFrame)
        }
    }

}
