/*
 * Supplies Dagger with the RouteModel passed to ListRequestsTripActivity as the serializable
 * "ROUTE_MODEL" intent extra; a missing extra makes the cast to the non-null type throw.
 */
package unnamed

import com.ralvalix.driver.ui.request_trip.ListRequestsTripActivity
import dagger.Module
import dagger.Provides

@Module
abstract class RouteModule {
    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideRoute(activity: ListRequestsTripActivity): RouteModel {
            return activity.intent.getSerializableExtra("ROUTE_MODEL") as RouteModel
        }
    }
}
