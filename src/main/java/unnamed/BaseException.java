package unnamed;

/**
 * Checked base exception carrying a message and its root cause (base of ConfigurationException).
 */
public class BaseException extends Exception {
    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
