/*
 * Click handler that opens the captured URL in a Custom Tab with the page title hidden.
 */
package unnamed

import android.net.Uri
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent

class OpenUrlLambda(
    private val fragment: BookingDetailFragment,
    private val url: String
) : (View) -> Unit {
    override fun invoke(view: View) {
        // Any failure is silently ignored, such as a detached fragment making requireContext throw
        // or no app being able to handle the URL.
        try {
            CustomTabsIntent.Builder().apply {
                setShowTitle(false)
            }.build().launchUrl(fragment.requireContext(), Uri.parse(url))
        } catch (throwable: Throwable) {
        }
    }
}
