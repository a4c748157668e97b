/*
 * Empty Dagger module: it declares no bindings, providers or included modules.
 */
package unnamed;

@dagger.Module
public abstract class InjectionModule {}
