/*
 * Zero-argument action that refreshes the booking for transport bookings and reloads it for all
 * others.
 */
package unnamed

class BookingActionRunnable(
    private val book: Book,
    private val fragment: BookingDetailFragment
) : () -> Unit {
    override fun invoke() {
        if (book.isTransport) {
            fragment.refreshBook()
        } else {
            fragment.reloadBook()
        }
    }
}
