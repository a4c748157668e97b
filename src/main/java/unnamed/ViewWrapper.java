package unnamed;

/**
 * What a ViewCreator builds; ViewCreator names only the type.
 */
public interface ViewWrapper<T, Y> {
}
