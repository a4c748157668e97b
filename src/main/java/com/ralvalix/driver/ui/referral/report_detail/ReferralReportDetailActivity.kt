/*
 * Shows the detail of one referral report by placing an injected fragment into R.id.contentFrame,
 * with the up arrow enabled. createIntent packs the chosen ReferralReport under the key
 * intentReferralReport. The base class reads getLayoutResId and getViewModelClass, and onCreate
 * adds the fragment once after super.onCreate.
 */
package com.ralvalix.driver.ui.referral.report_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R

import dagger.Lazy

import javax.inject.Inject

import unnamed.FragmentHelper
import unnamed.ReferralReportFragment
import unnamed.ReferralReportDetailViewModel
import unnamed.ReferralReport

class ReferralReportDetailActivity : AppActivity2<ReferralReportDetailViewModel>() {
    @JvmField
    val layoutId = R.layout.referral_report_detail_act

    @JvmField
    @Inject
    var fragmentProvider: Lazy<ReferralReportFragment>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragment(this, fragmentProvider?.get() as Fragment, R.id.contentFrame)
        }
    }

    override fun getViewModelClass(): Class<ReferralReportDetailViewModel> {
        return ReferralReportDetailViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    companion object {
        fun createIntent(context: Context, intentReferralReport: ReferralReport): Intent =
            Intent(context, ReferralReportDetailActivity::class.java)
                .apply {
                    // With FLAG_ACTIVITY_CLEAR_TOP, if this activity is already in the task, the
                    // activities above it are closed before it is shown.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                .putExtra("intentReferralReport", intentReferralReport)
    }
}
