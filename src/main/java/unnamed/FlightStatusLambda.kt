/*
 * Click handler that requests flight info for the booking and shows a dialog for each result while
 * the fragment's view lifecycle is active.
 */
package unnamed

import android.view.View

class FlightStatusLambda(
    private val book: Book,
    private val fragment: BookingDetailFragment
) : (View) -> Unit {
    override fun invoke(view: View) {
        with(book) {
            // With a null or empty ident no request is made, and a null view model also makes the
            // click a no-op.
            if (!ident.isNullOrEmpty()) {
                fragment.viewModel
                    ?.callFlightInfo(ident, departureTime, faFlightID)
                    ?.observe(fragment.viewLifecycleOwner, RequestDialogObserver(fragment, book))
            }
        }
    }
}
