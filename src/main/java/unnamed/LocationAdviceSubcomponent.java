/*
 * Dagger Android subcomponent that injects LocationAdviceActivity using bindings from
 * LocationAdviceModule; dagger.android creates it through the nested factory.
 */
package unnamed;

import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(modules = LocationAdviceModule.class)
public interface LocationAdviceSubcomponent extends AndroidInjector<LocationAdviceActivity> {
    @Subcomponent.Factory
    interface LocationAdviceSubcomponentFactory extends AndroidInjector.Factory<LocationAdviceActivity> {

    }
}
