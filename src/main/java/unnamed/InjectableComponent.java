/*
 * Final AppViewModel subclass exposing an empty @Inject constructor for dependency injection.
 */
package unnamed;

import javax.inject.Inject;

public final class InjectableComponent extends AppViewModel {
  @Inject
  public InjectableComponent() {
  }
}
