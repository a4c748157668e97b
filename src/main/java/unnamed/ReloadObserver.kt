/*
 * Refreshes the fragment's booking on every emission, ignoring the place value, even when it is
 * null.
 */
package unnamed

import androidx.lifecycle.Observer

class ReloadObserver(
    private val fragment: BookingDetailFragment
) : Observer<NearbyPlace?> {
    override fun onChanged(place: NearbyPlace?) {
        fragment.refreshBook()
    }
}
