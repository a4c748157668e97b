/*
 * Hosts the transaction history screen by adding a lazily injected TransactionHistoryFragment on
 * first creation. Unlike the sibling screens, it uses the fragment_container layout and the
 * flContainer view.
 */
package com.ralvalix.driver.ui.wallets.credit_wallet.history

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.TransactionHistoryFragment
import unnamed.TransactionHistoryViewModel

class TransactionHistoryActivity : AppActivity2<TransactionHistoryViewModel>() {

    @Inject
    @JvmField
    var transactionHistoryFragmentProvider: Lazy<TransactionHistoryFragment>? = null

    override fun getViewModelClass(): Class<TransactionHistoryViewModel> =
        TransactionHistoryViewModel::class.java

    override fun getLayoutResId(): Int {
        return R.layout.fragment_container
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookup and the add must both use flContainer. A check against a different id would
        // find nothing and add a duplicate after recreation.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            transactionHistoryFragmentProvider.let {
                FragmentHelper.addFragment(this, it?.get() as Fragment, R.id.flContainer)
            }
        }
    }

}
