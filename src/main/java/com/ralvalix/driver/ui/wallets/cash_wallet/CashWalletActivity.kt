/*
 * Hosts the cash wallet screen. On first creation a lazily injected CashWalletFragment is put into
 * contentFrame, and createIntent packs the cash wallet balance under "CashWalletBalance" for the
 * launch.
 */
package com.ralvalix.driver.ui.wallets.cash_wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.CashWalletData
import unnamed.CashWalletFragment
import unnamed.CashWalletViewModel
import unnamed.FragmentHelper

class CashWalletActivity : AppActivity2<CashWalletViewModel>() {

    @Inject
    @JvmField
    var cashWalletFragmentProvider: Lazy<CashWalletFragment>? = null

    override fun getViewModelClass(): Class<CashWalletViewModel> =
        CashWalletViewModel::class.java

    override fun getLayoutResId(): Int {
        return R.layout.cash_wallet_act
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // The frame is checked before adding because a recreated activity already holds the
        // restored fragment in contentFrame. The Lazy's get() runs only in this branch, so no
        // fragment is built when one is restored.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            cashWalletFragmentProvider.let {
                FragmentHelper.addFragment(this, it?.get() as Fragment, R.id.contentFrame)
            }
        }
    }

    companion object {
        /**
         * Assigning flags replaces rather than adds, so CLEAR_TOP is the only flag. If an instance
         * of this activity is already in the task, the activities above it are finished.
         */
        fun createIntent(context: Context, cashWalletBalance: CashWalletData): Intent {
            val intent = Intent(context, CashWalletActivity::class.java)
            intent.putExtra("CashWalletBalance", cashWalletBalance)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }
}
