/*
 * IOException subtype with no extra state, so callers can catch this case apart from other
 * IOExceptions.
 */
package unnamed;

import java.io.IOException;

public final class ServiceIOException extends IOException {
}
