/*
 * Shows a booking-detail report screen by placing an injected filter fragment into contentFrame on
 * first creation, while the base class gets its layout and view model class from the overrides
 * below. The Navigator builds the launch intent and passes the currency, which may be null, under
 * the key "Currency".
 */
package com.ralvalix.driver.ui.main.reports.report_booking_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ralvalix.driver.AppActivity2
import com.mivitra.coastcabdriver.R
import javax.inject.Inject
import unnamed.FragmentHelper
import unnamed.ReportBookingDetailViewModel
import unnamed.ReportFilterFragment

class ReportBookingDetailActivity : AppActivity2<ReportBookingDetailViewModel>() {
    private val layoutId
        get() = R.layout.report_booking_detail_act

    @Inject
    lateinit var fragmentProvider: dagger.Lazy<ReportFilterFragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only an empty container gets a fragment, so after recreation the restored fragment is
        // kept instead of gaining a duplicate; the fragment itself is only built when get() runs
        // here.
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

    override fun getViewModelClass(): Class<ReportBookingDetailViewModel> {
        return ReportBookingDetailViewModel::class.java
    }

    companion object Navigator{
        fun createIntent(context:Context, currency:String?): Intent {
            return Intent(context,ReportBookingDetailActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .also {
                    it.putExtra("Currency", currency)
                }
        }
    }
}
