package unnamed;

import dagger.Module;

/**
 * Module of SignInSubcomponent. SignInFragment is built by its @Inject constructor, so nothing
 * more is bound here.
 */
@Module
public abstract class SignInModule {
}
