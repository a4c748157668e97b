/*
 * Shows a referral report screen by placing one injected fragment into R.id.contentFrame, with the
 * up arrow enabled. createIntent builds the launch intent carrying the currency. The base class
 * reads getLayoutResId and getViewModelClass, and onCreate adds the fragment after super.onCreate.
 */
package com.ralvalix.driver.ui.referral.report

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R

import dagger.Lazy

import javax.inject.Inject

import unnamed.FragmentHelper
import unnamed.ReferralReportFragment2
import unnamed.ReferralReportViewModel

class ReferralReportActivity : AppActivity2<ReferralReportViewModel>() {
    @JvmField
    val layoutId = R.layout.referral_report_act

    @JvmField
    @Inject
    var fragmentProvider: Lazy<ReferralReportFragment2>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)
        // Skip the add when the frame already holds a fragment: after recreation the fragment
        // manager restores it, and a second add would stack a copy. A null fragmentProvider at
        // this point makes the cast throw.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override fun getViewModelClass(): Class<ReferralReportViewModel> {
        return ReferralReportViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    companion object {
        fun createIntent(context: Context, currency: String): Intent =
            Intent(context, ReferralReportActivity::class.java)
                .apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                .putExtra("Currency", currency)
    }
}
