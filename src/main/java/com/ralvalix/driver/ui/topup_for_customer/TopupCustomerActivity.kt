/*
 * Shows the customer top-up screen for an account passed in the intent; onCreate sets the up
 * button and title, then places the injected fragment into the content frame on first creation.
 */
package com.ralvalix.driver.ui.topup_for_customer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.AccountInfo
import unnamed.TopUpCustomerFragment
import unnamed.TopUpCustomerViewModel
import unnamed.replaceFragmentInActivity

class TopupCustomerActivity : AppActivity2<TopUpCustomerViewModel>() {

    companion object {
        fun createIntent(context: Context, model: AccountInfo): Intent {
            val intent = Intent(context, TopupCustomerActivity::class.java)
            // The account is stored under "CreditBalance", unlike TopupActivity's
            // "MinimumBalance", so readers must use this key; CLEAR_TOP drops activities above an
            // existing instance.
            intent.putExtra("CreditBalance", model)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }

    @Inject
    @JvmField
    var fragmentProvider: Lazy<TopUpCustomerFragment>? = null

    override fun getViewModelClass() = TopUpCustomerViewModel::class.java

    override fun getLayoutResId() = R.layout.top_up_customer_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)
        // This runs on every creation, before the fragment check, so the title is set even when
        // the fragment was restored.
        setTitle(R.string.topup_for_customer)

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            // Get the fragment
            val fragment = fragmentProvider?.get() as Fragment
            replaceFragmentInActivity(fragment, R.id.contentFrame)
        }
    }
}
