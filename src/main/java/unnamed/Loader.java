package unnamed;

/**
 * Source of values of type T that a BaseLoaderWrapper wraps (piece of an unidentified library); PassThroughLoader
 * names only the type.
 */
public interface Loader<T> {
}
