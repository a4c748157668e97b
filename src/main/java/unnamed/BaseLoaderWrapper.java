package unnamed;

/**
 * Base of loaders that wrap another loader, taking values of type A from it and giving B (piece of an unidentified
 * library); it keeps the wrapped loader.
 */
public abstract class BaseLoaderWrapper<A, B> {
    public final Loader<A> wrappedLoader;

    public BaseLoaderWrapper(Loader<A> wrappedLoader) {
        this.wrappedLoader = wrappedLoader;
    }
}
