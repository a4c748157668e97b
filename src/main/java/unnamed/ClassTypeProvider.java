package unnamed;

/**
 * Provides a class type. Extends the {@link kotlin.reflect.KDeclarationContainer} interface.
 */

public interface ClassTypeProvider extends kotlin.reflect.KDeclarationContainer {
    /**
     * @return {@link Class}
     */
    Class<?> getTargetClass();

}
