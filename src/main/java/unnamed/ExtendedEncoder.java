/*
 * Subclass of BaseEncoder that adds only a public no-argument constructor.
 */
package unnamed;

public class ExtendedEncoder extends BaseEncoder {
    public ExtendedEncoder() {
    }
}
