/*
 * Hosts the referral history screen by placing the injected ReferralHistoryFragment in
 * contentFrame with the up button enabled. It reads no intent extras and does no tracking.
 */
package com.ralvalix.driver.ui.referral.history

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.ReferralHistoryFragment
import unnamed.ReferralViewModel

class ReferralHistoryActivity : AppActivity2<ReferralViewModel>() {
    private val layoutId: Int = R.layout.referral_history_act

    @Inject
    lateinit var fragmentProvider: Lazy<ReferralHistoryFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)
        // Only a first creation adds the fragment. After recreation the fragment manager restores
        // the existing one, and Lazy.get is never called.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            with(fragmentProvider.get() as Fragment) {
                FragmentHelper.addFragment(this@ReferralHistoryActivity,
                    this,
                    R.id.contentFrame)
            }
        }
    }

    override fun getLayoutResId(): Int = layoutId

    override fun getViewModelClass(): Class<ReferralViewModel> = ReferralViewModel::class.java
}
