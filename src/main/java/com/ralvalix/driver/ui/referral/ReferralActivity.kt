/*
 * Hosts the referral screen. It adds the injected ReferralFragment to contentFrame unless a
 * fragment was restored, and it reports a campaign to its view model when opened from a
 * notification that carries a campaign id.
 */
package com.ralvalix.driver.ui.referral

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.ReferralActivityViewModel
import unnamed.ReferralFragment

class ReferralActivity : AppActivity2<ReferralActivityViewModel>() {

    private val layoutId: Int = R.layout.referral_act

    @Inject
    lateinit var fragmentProvider: Lazy<ReferralFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)
        val fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) {
            with(fragmentProvider.get() as Fragment) {
                FragmentHelper.addFragment(this@ReferralActivity,
                    this,
                    R.id.contentFrame)
            }
        }
        val isNotification = intent?.getBooleanExtra("is_from_notification", false)
        val campaignId = intent?.getStringExtra("campaignId")
        // Tracking needs the flag to be true and campaignId to be non-empty. A null intent or a
        // missing flag counts as false, so a plain launch never tracks anything.
        if (isNotification==true && !campaignId.isNullOrEmpty()){
            viewModel?.trackNotify(campaignId)
        }
    }

    override fun getLayoutResId(): Int = layoutId

    override fun getViewModelClass(): Class<ReferralActivityViewModel> =
        ReferralActivityViewModel::class.java
}
