package unnamed;

/**
 * Common base of DefaultType and ExtendedBase (pieces of an unidentified SDK); neither uses a member of it.
 */
public class BaseType {
}
