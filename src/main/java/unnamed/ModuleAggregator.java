package unnamed;

import dagger.Module;

/**
 * Declares no bindings of its own; it only brings in ru1.
 */
@Module(includes = ru1.class)
public abstract class ModuleAggregator {
}
