/*
 * Dagger module that gives the third-party screen its request builder, read from a serializable
 * extra on that activity's intent.
 */
package unnamed

import com.ralvalix.driver.ui.third_party.ThirdPartyActivity
import dagger.Module
import dagger.Provides

@Module
internal abstract class ThirdPartyModule {

    @Module
    companion object ResponseModule {
        @Provides
        @JvmStatic
        fun provideGCashResponse(activity: ThirdPartyActivity): ThreeDsRequest.ThreeDsRequestBuilder {
            // A missing extra makes this non-null cast throw.
            return activity.intent.getSerializableExtra("TopUpGCashResponse")
                    as ThreeDsRequest.ThreeDsRequestBuilder
        }
    }
}
