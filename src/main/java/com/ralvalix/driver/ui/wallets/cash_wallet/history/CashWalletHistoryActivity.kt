/*
 * Hosts the cash wallet history screen, backed by TransactionViewModel, by adding a lazily
 * injected CashWalletHistoryFragment to contentFrame on first creation. It defines no intent
 * builder of its own.
 */
package com.ralvalix.driver.ui.wallets.cash_wallet.history

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.CashWalletHistoryFragment
import unnamed.FragmentHelper
import unnamed.TransactionViewModel

class CashWalletHistoryActivity : AppActivity2<TransactionViewModel>() {
    @Inject
    @JvmField
    var cashWalletHistoryFragmentProvider: Lazy<CashWalletHistoryFragment>? = null

    override fun getViewModelClass(): Class<TransactionViewModel> =
        TransactionViewModel::class.java

    override fun getLayoutResId(): Int {
        return R.layout.cash_wallet_history_act
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is skipped after recreation, when the fragment manager has already restored the
        // fragment into contentFrame. The Lazy then never builds a new one.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            cashWalletHistoryFragmentProvider.let {
                FragmentHelper.addFragment(this, it?.get() as Fragment, R.id.contentFrame)
            }
        }
    }
}
