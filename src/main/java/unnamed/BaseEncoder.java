package unnamed;

/**
 * Base of ExtendedEncoder (piece of an unidentified SDK); ExtendedEncoder uses only its no-argument constructor.
 */
public class BaseEncoder {
}
