/*
 * Zero-argument action that reports a no-show for the fragment's booking and order id with the
 * captured location, which may be null.
 */
package unnamed

import android.location.Location

class SendLocationAction(
    private val fragment: BookingDetailFragment,
    private val location: Location?
) : () -> Unit {
    override fun invoke() {
        fragment.viewModel?.reportNoShow(fragment.bookId, fragment.orderIdText, location)
    }
}
