/*
 * Shows the banking-info screen by putting an injected fragment into the contentFrame container.
 * When the launching intent says the screen was opened from a notification and carries a campaign
 * id, it also asks the view model to record that.
 */
package com.ralvalix.driver.ui.banking_info

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.BankingInfoFragment
import unnamed.BankingInfoViewModel
import unnamed.FragmentHelper

class BankingInfoActivity : AppActivity2<BankingInfoViewModel>() {

    @JvmField
    @Inject
    var fragmentProvider: Lazy<BankingInfoFragment>? = null

    override fun getViewModelClass(): Class<BankingInfoViewModel> {
        return BankingInfoViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        return R.layout.banking_info_act
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a configuration change the fragment manager restores the earlier fragment into
        // contentFrame, so a second copy is added only when the container is empty.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }


        intent?.let {
            val isFromNotif = it.getBooleanExtra("is_from_notification", false)
            val notifId = it.getStringExtra("campaignId")
            // Both conditions must hold: a notification launch without a campaign id, or with an
            // empty one, is not tracked.
            if (isFromNotif && !notifId.isNullOrEmpty()) {
                viewModel?.trackNotify(notifId)
            }
        }
    }



}
