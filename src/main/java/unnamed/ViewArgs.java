package unnamed;

/**
 * The arguments a ViewCreator builds a ViewWrapper from; ViewCreator names only the type.
 */
public class ViewArgs {
}
