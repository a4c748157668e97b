/*
 * Hosts the credit wallet screen. On every creation it calls startServiceIfNotRunning, then on
 * first creation it adds a lazily injected CreditWalletFragment to contentFrame. createIntent
 * passes an AccountInfo under "CreditWalletBalance".
 */
package com.ralvalix.driver.ui.wallets.credit_wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.AccountInfo
import unnamed.CreditWalletFragment
import unnamed.CreditWalletViewModel
import unnamed.FragmentHelper

class CreditWalletActivity : AppActivity2<CreditWalletViewModel>() {

    @Inject
    @JvmField
    var creditWalletFragmentProvider: Lazy<CreditWalletFragment>? = null

    override fun getViewModelClass(): Class<CreditWalletViewModel> =
        CreditWalletViewModel::class.java

    override fun getLayoutResId(): Int {
        return R.layout.more_wallet_act
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This call comes before the empty-frame check, so it runs on recreation as well as on
        // first launch.
        startServiceIfNotRunning()

        // Adding only to an empty frame prevents a duplicate fragment from being placed over the
        // one restored after a configuration change.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            creditWalletFragmentProvider.let {
                FragmentHelper.addFragment(this, it?.get() as Fragment, R.id.contentFrame)
            }
        }
    }

    companion object {
        /**
         * The flags assignment leaves FLAG_ACTIVITY_CLEAR_TOP as the only flag. The
         * "CreditWalletBalance" key holds a whole AccountInfo object, so readers must expect that
         * type.
         */
        fun createIntent(context: Context, accountInfo: AccountInfo): Intent {
            val intent = Intent(context, CreditWalletActivity::class.java)
            intent.putExtra("CreditWalletBalance", accountInfo)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }
}
