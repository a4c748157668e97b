package unnamed

import android.content.Context
import androidx.browser.customtabs.CustomTabsClient

/**
 * Finds the browser to show documents in a Custom Tab: the user's default browser when it supports
 * Custom Tabs, else any installed browser that does, else null.
 */
object BrowserPackageResolver {
    fun resolve(context: Context): String? = CustomTabsClient.getPackageName(context, null)
}
