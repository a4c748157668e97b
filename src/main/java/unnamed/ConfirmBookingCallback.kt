/*
 * Handles a delivery response: on return code 1 it sets a status chosen by client role and
 * publishes the booking id with the recipient order; any other code rechecks the booking status.
 */
package unnamed

class ConfirmBookingCallback(

	private val client: String,
	private val vm: BooksViewModel,
	private val bookId: String,
	private val book: Book,
	private val recipient: Recipient?
) : (DeliverResponse) -> Unit {

	override fun invoke(response: DeliverResponse) {

		if (response.returnCode == 1) {
			if (client == "buyer") {
				vm.repository.updateStatus(bookId, 15)
			} else {
				vm.repository.updateStatus(bookId, 14)
				book.deliveryInfo?.recipients?.forEach { it.status = "booked" }
				vm.repository.updateBook(bookId, book.deliveryInfo)
			}
			vm.getDeliveryEvent().value = bookId to recipient?.order
		} else {
			vm.checkBookStatus(bookId)
		}
	}
}
