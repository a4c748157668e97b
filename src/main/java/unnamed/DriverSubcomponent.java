/*
 * Dagger subcomponent that injects DeliveryCompletedFragment, with a Factory that dagger.android
 * uses to create the injector.
 */
package unnamed;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent
public interface DriverSubcomponent extends AndroidInjector<DeliveryCompletedFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<DeliveryCompletedFragment> {}
}
