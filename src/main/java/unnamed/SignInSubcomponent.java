/*
 * Dagger Android subcomponent that injects SignInActivity with SignInModule bindings, created
 * through its nested factory.
 */
package unnamed;

import com.ralvalix.driver.ui.signin.SignInActivity;

import dagger.Subcomponent;
import dagger.android.AndroidInjector;

@Subcomponent(modules = SignInModule.class)
public interface SignInSubcomponent extends AndroidInjector<SignInActivity> {
  @Subcomponent.Factory
  interface SignInSubcomponentFactory extends AndroidInjector.Factory<SignInActivity> {
  }
}
