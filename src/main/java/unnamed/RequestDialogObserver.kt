/*
 * Shows a new flight info dialog for each emitted value, passing the view model's online flag and
 * the booking.
 */
package unnamed

import androidx.lifecycle.Observer

class RequestDialogObserver(
    private val fragment: BookingDetailFragment,
    private val book: Book
) : Observer<FlightInfo> {
    override fun onChanged(flightInfo: FlightInfo) {
        // Requires an attached activity and a non-null view model when a value arrives.
        FlightInfoDialog(
            fragment.requireActivity(),
            flightInfo,
            fragment.viewModel!!.isOnline,
            book
        ).show()
    }
}
