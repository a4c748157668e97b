/*
 * For food or mart bookings, the received string becomes the fragment's booking id and the booking
 * reloads; for others, the string opens as a URL.
 */
package unnamed

class DestinationSelectedLambda(
    private val book: Book,
    private val fragment: BookingDetailFragment
) : (String) -> Unit {
    override fun invoke(value: String) {
        if (book.isFoodOrMart) {
            fragment.bookId = value
            fragment.reloadBook()
        } else {
            fragment.openUrl(value, false)
        }
    }
}
