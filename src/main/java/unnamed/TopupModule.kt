/*
 * Dagger module that gives TopupActivity's graph the CreditWalletBalance read from the activity's
 * launching intent under the "MinimumBalance" extra.
 */
package unnamed

import com.ralvalix.driver.ui.topup.TopupActivity
import dagger.Module
import dagger.Provides

@Module
internal abstract class TopupModule {
    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideCreditWalletBalance(activity: TopupActivity): CreditWalletBalance {
            // A missing or null extra throws instead of providing null.
            return activity.intent.getSerializableExtra("MinimumBalance") as CreditWalletBalance?
                ?: throw NullPointerException(
                    "null cannot be cast to non-null type com.ralvalix.driver.data.network.response.CreditWalletBalance"
                )
        }
    }
}
