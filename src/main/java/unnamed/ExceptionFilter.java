/*
 * Adds to BaseExceptionType one method that takes a Throwable cause and returns a boolean.
 */
package unnamed;

public interface ExceptionFilter extends BaseExceptionType {
    boolean handleException(Throwable cause);
}
