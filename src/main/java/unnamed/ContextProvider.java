package unnamed;

import android.content.Context;

/**
 * Holds the application context for SDK helpers such as VersionHelper; null until someone stores it.
 */
public final class ContextProvider {
    public static volatile Context context;

    private ContextProvider() {
    }

    public static Context getContext() {
        return context;
    }
}
