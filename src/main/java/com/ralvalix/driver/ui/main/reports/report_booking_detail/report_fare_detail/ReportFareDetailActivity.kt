package com.ralvalix.driver.ui.main.reports.report_booking_detail.report_fare_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.ReportFareDetailFragment
import unnamed.ReportFareDetailViewModel
import unnamed.ReportFilter

/**
 * Fare report for the filter chosen on the bookings report screen; the filter travels in the
 * intent and is injected into the fragment.
 */
class ReportFareDetailActivity : AppActivity2<ReportFareDetailViewModel>() {

    @Inject
    lateinit var fragmentProvider: dagger.Lazy<ReportFareDetailFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpEnabled(true)
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentHelper.addFragmentToActivity(this, fragmentProvider.get(), R.id.contentFrame)
        }
    }

    override fun getLayoutResId(): Int = R.layout.report_fare_detail_act

    override fun getViewModelClass(): Class<ReportFareDetailViewModel> = ReportFareDetailViewModel::class.java

    companion object {
        const val EXTRA_FILTER = "filter"

        fun newIntent(context: Context, filter: ReportFilter): Intent =
            Intent(context, ReportFareDetailActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra(EXTRA_FILTER, filter)

        fun getFilter(intent: Intent): ReportFilter? = intent.getSerializableExtra(EXTRA_FILTER) as? ReportFilter
    }
}
