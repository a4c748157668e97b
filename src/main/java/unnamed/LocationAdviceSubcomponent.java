package unnamed;

import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity;

import dagger.Subcomponent;

/**
 * Dagger subcomponent for LocationAdviceActivity, configured by LocationAdviceModule and created
 * through its nested factory.
 */
@Subcomponent(modules = LocationAdviceModule.class)
public interface LocationAdviceSubcomponent extends su1<LocationAdviceActivity> {
    @Subcomponent.Factory
    interface LocationAdviceSubcomponentFactory extends su1.a<LocationAdviceActivity> {

    }
}
