/*
 * Exception carrying a message and root cause, both passed unchanged to BaseException's
 * constructor.
 */
package unnamed;

public class ConfigurationException extends BaseException {
    public static final long serialVersionUID = 1L;

    public ConfigurationException(final String cause, final Throwable rootCause) {
        super(cause, rootCause);
    }
}
