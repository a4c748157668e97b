/*
 * Wraps a loader whose input and output types are the same, adding no behavior of its own.
 */
package unnamed;

public final class PassThroughLoader<T> extends BaseLoaderWrapper<T, T> {
    public PassThroughLoader(Loader<T> wrappedLoader) {
        super(wrappedLoader);
    }
}
