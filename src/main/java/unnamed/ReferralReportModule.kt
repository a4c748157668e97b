/*
 * Dagger module that supplies the ReferralReportIntent passed in the detail activity's launch
 * intent.
 */
package unnamed

import com.ralvalix.driver.ui.referral.report_detail.ReferralReportDetailActivity
import dagger.Module
import dagger.Provides

@Module
abstract class ReferralReportModule {
    @Module
    companion object {
        /**
         * The cast throws if the "intentReferralReport" extra is missing or has another type.
         */
        @JvmStatic
        @Provides
        fun provideReferralReport(activity: ReferralReportDetailActivity): ReferralReportIntent =
            activity.intent.getSerializableExtra("intentReferralReport") as ReferralReportIntent
    }
}
