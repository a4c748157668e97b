/*
 * Hosts an earnings detail screen. The base class takes the view model class and layout from the
 * two overrides, and on first creation onCreate fills contentFrame with an injected fragment. The
 * Navigator builds the launching intent, which carries the report plus a title and an iso string.
 */
package com.ralvalix.driver.ui.main.reports.home.earningdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import javax.inject.Inject
import unnamed.EarningViewModel
import unnamed.EarningsInfoFragment
import unnamed.EarningsReport
import unnamed.FragmentHelper

class EarningActivity : AppActivity2<EarningViewModel>() {

    override fun getViewModelClass(): Class<EarningViewModel> {
        return EarningViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        return R.layout.report_earnings_activity
    }

    @Inject
    lateinit var fragmentProvider: dagger.Lazy<EarningsInfoFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance already has its old fragment put back into contentFrame by the
        // fragment manager, so this check stops a second copy being stacked on top; dagger.Lazy
        // also defers building the fragment until it is needed.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider.get()
            FragmentHelper.addFragmentToActivity(
                this,
                fragment,
                R.id.contentFrame
            )
        }
    }

    companion object Navigator {
        fun createIntent(context: Context, reportResponse: EarningsReport, title: String, iso: String): Intent =
            Intent(context, EarningActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .also {
                    // The title and iso go into a nested Bundle under "bundle", while the report
                    // sits directly under "report", so whoever reads the intent must unpack both
                    // keys.
                    val bundle = Bundle()
                    bundle.putString("title", title)
                    bundle.putString("iso", iso)
                    it.putExtra("report", reportResponse)
                    it.putExtra("bundle", bundle)
                }
    }
}
