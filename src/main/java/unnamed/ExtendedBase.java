/*
 * Subclass of BaseType that adds only a public no-argument constructor.
 */
package unnamed;

public class ExtendedBase extends BaseType {
    public ExtendedBase() {
    }
}
