/*
 * For non-null vehicle info, sets the fragment's loading state and then finishes its update; null
 * emissions do nothing.
 */
package unnamed

import androidx.lifecycle.Observer

class ExtraDestinationObserver(
    private val book: Book,
    private val fragment: BookingDetailFragment
) : Observer<VehicleInfo?> {
    override fun onChanged(info: VehicleInfo?) {
        info?.let {
            fragment.setLoading(with(book) {
                // Loading is true only when destination editing is allowed, status equals 4 and no
                // extra destination is set.
                info.editDestination &&
                        status == 4 &&
                        extraDestination.isNullOrEmpty()
            })
            fragment.finishUpdate()
        }
    }
}
