/*
 * Shows a settlement report by adding an injected fragment to contentFrame the first time the
 * activity is created. The overrides give the base class its layout and view model class, and the
 * Navigator builds the start intent with a non-null currency under "Currency".
 */
package com.ralvalix.driver.ui.main.reports.settlement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.ReportSettlementFragment
import unnamed.ReportSettlementViewModel

class ReportSettlementActivity : AppActivity2<ReportSettlementViewModel>() {
    private val layoutId
        get() = R.layout.report_settlement_act

    @Inject
    lateinit var fragmentProvider: dagger.Lazy<ReportSettlementFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipping the add when contentFrame is occupied keeps a restored fragment from being
        // doubled after a configuration change.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            val fragment = fragmentProvider.get()
            FragmentHelper.addFragmentToActivity(
                this,
                fragment,
                R.id.contentFrame
            )
        }
    }

    override fun getLayoutResId(): Int {
        return layoutId
    }

    override fun getViewModelClass(): Class<ReportSettlementViewModel> {
        return ReportSettlementViewModel::class.java
    }

    companion object Navigator{
        /**
         * With FLAG_ACTIVITY_CLEAR_TOP, if this activity already sits in the task, the activities
         * above that instance are cleared off the stack.
         */
        fun createIntent(context: Context,currency:String):Intent{
            return Intent(context,ReportSettlementActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .also {
                    it.putExtra("Currency",currency)
                }
        }
    }
}
