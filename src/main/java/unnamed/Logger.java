/*
 * Forwards debug messages to android.util.Log under the given tag.
 */
package unnamed;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
