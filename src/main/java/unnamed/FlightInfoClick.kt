package unnamed

/** A tap on the flight line of a reservation asks for the flight's live status. */
class FlightInfoClick(
    private val book: Book,
    private val fragment: BookReservationDetailFragment
) : () -> Unit {
    override fun invoke() {
        if (book.ident.isNullOrEmpty()) return
        fragment.viewModel?.getFlightInfo(book.ident, book.departureTime, book.faFlightID)
    }
}
