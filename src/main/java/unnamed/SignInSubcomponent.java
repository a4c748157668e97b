package unnamed;

import com.ralvalix.driver.ui.signin.SignInActivity;

import dagger.Subcomponent;

/**
 * Dagger subcomponent for SignInActivity, configured by SignInModule and created through its
 * nested factory.
 */
@Subcomponent(modules = SignInModule.class)
public interface SignInSubcomponent extends su1<SignInActivity> {
  @Subcomponent.Factory
  interface SignInSubcomponentFactory extends su1.a<SignInActivity> {
  }
}
