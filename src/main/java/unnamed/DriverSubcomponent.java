package unnamed;

import dagger.Subcomponent;

/**
 * Dagger subcomponent whose factory builds the injector for DeliveryCompletedFragment.
 */
@Subcomponent
public interface DriverSubcomponent extends SubcomponentBase<DeliveryCompletedFragment> {
    @Subcomponent.Factory
    interface Factory extends SubcomponentBase.Factory<DeliveryCompletedFragment> {}
}
