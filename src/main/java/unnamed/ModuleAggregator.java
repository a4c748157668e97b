package unnamed;

import dagger.Module;
import dagger.android.AndroidInjectionModule;

/**
 * Declares no bindings of its own; it only brings in AndroidInjectionModule.
 */
@Module(includes = AndroidInjectionModule.class)
public abstract class ModuleAggregator {
}
