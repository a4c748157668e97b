package unnamed;

/**
 * Provides a class type. Extends the {@link TypeMarker} interface.
 */

public interface ClassTypeProvider extends TypeMarker {
    /**
     * @return {@link Class}
     */
    Class<?> getTargetClass();

}
