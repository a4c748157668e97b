/*
 * Handles image upload results keyed by recipient order: a matching non-empty result refreshes the
 * booking, and a matching empty result shows an error message.
 */
package unnamed

import androidx.lifecycle.Observer
import com.mivitra.coastcabdriver.R

class ImageUploadObserver(
    private val recipient: DeliveryInfo.Recipient?,
    private val fragment: BookingDetailFragment
) : Observer<Pair<Int?, List<String>>> {
    override fun onChanged(result: Pair<Int?, List<String>>) {
        // Results for other recipients are ignored; with a null recipient, only a result whose
        // order is null matches.
        if (result.first == recipient?.order) {
            if (result.second.isNotEmpty()) {
                fragment.refreshBook()
            } else {
                // No message is shown when the fragment has no activity.
                fragment.activity?.let {
                    ViewUtils.showMessage(
                        it,
                        R.string.error_update_image_instruction,
                        false
                    )
                }
            }
        }
    }
}
