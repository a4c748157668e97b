package com.ralvalix.driver.ui.withdraw

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.CashWalletData
import unnamed.FragmentHelper
import unnamed.WithdrawFragment
import unnamed.WithdrawViewModel

/**
 * Transfers cash wallet money to the bank account or the credit wallet; hosts WithdrawFragment.
 */
class WithDrawActivity : AppActivity2<WithdrawViewModel>() {

    @Inject
    @JvmField
    var withdrawFragmentProvider: Lazy<WithdrawFragment>? = null

    override fun getViewModelClass(): Class<WithdrawViewModel> = WithdrawViewModel::class.java

    override fun getLayoutResId(): Int = R.layout.withdraw_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)
        // A restored fragment already fills the container.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, withdrawFragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    companion object {
        /** The wallets travel under "CashWalletBalance", as for the cash wallet screen. */
        fun getLauncher(context: Context, cashWallet: CashWalletData?): Intent =
            Intent(context, WithDrawActivity::class.java)
                .putExtra("CashWalletBalance", cashWallet)
    }
}
