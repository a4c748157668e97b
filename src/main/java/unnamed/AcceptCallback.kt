package unnamed

import android.location.Location

/** Accepts the delivery [book] from where the driver is once the location is known. */
class AcceptCallback(
    private val fragment: DeliveryFragment,
    private val book: Book
) : (Location?) -> Unit {
    override fun invoke(location: Location?) {
        if (location == null || !fragment.isAdded) return
        fragment.viewModel?.acceptOrder(book, location)
    }
}
