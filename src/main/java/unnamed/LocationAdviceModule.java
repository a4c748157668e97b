package unnamed;

import dagger.Module;

/**
 * Module of LocationAdviceSubcomponent. LocationAdviceFragment is built by its @Inject
 * constructor, so nothing more is bound here.
 */
@Module
public abstract class LocationAdviceModule {
}
