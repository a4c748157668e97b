/*
 * Shows the wallet list. On first creation it adds a lazily injected ListWalletsFragment to
 * contentFrame. Then, if the activity was opened from a notification that carries a campaign id,
 * it reports that id through the view model's trackNotify. The companion builds the launch intent
 * with the wallet balance as an extra.
 */
package com.ralvalix.driver.ui.wallets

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
import unnamed.ListWalletsFragment
import unnamed.ListWalletsViewModel

class ListWalletsActivity : AppActivity2<ListWalletsViewModel>() {

    @Inject
    @JvmField
    var listWalletsFragmentProvider: Lazy<ListWalletsFragment>? = null

    override fun getViewModelClass(): Class<ListWalletsViewModel> =
        ListWalletsViewModel::class.java

    override fun getLayoutResId(): Int {
        return R.layout.list_wallets_act
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            listWalletsFragmentProvider.let {
                FragmentHelper.addFragment(this, it?.get() as Fragment, R.id.contentFrame)
            }
        }

        // Both extras are read on every onCreate, outside the empty-frame check. A recreated
        // activity whose intent still holds them therefore reaches trackNotify again.
        val campaignId = intent?.getStringExtra("campaignId")
        // The comparison with true turns a null result into false, and the default false covers a
        // missing extra.
        var openFromNotification = intent?.getBooleanExtra("is_from_notification", false) == true

        // For example, is_from_notification true with campaignId "" or absent skips tracking,
        // while true with a non-empty id tracks it.
        if (openFromNotification && !campaignId.isNullOrEmpty()) {
            viewModel?.trackNotify(
                campaignId
            )
        }
    }

    companion object {
        /**
         * Assigning flags leaves FLAG_ACTIVITY_CLEAR_TOP as the only flag. The balance object goes
         * under "WalletBalanceResponse".
         */
        fun createIntent(
            context: Context,
            walletBalance: CashWalletData,
        ): Intent = Intent(context, ListWalletsActivity::class.java).apply {
            putExtra("WalletBalanceResponse", walletBalance)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
    }
}
