/*
 * Supplies a Custom Tabs service connection whose connect and disconnect callbacks are empty, so
 * the client delivered on connection is never kept or used.
 */
package unnamed;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

/**
 * Custom tabs service connection whose callbacks do nothing.
 */
public final class CustomTabsConnection extends CustomTabsServiceConnection {
    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
