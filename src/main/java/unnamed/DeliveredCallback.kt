/*
 * On return code 1, marks the matching recipient delivered, saves the booking, publishes its id
 * with the recipient order and sends a tracking log; other codes do nothing.
 */
package unnamed

class DeliveredCallback(

	private val book: Book,
	private val vm: BooksViewModel,
	private val bookId: String,
	private val recipient: Recipient?
) : (DeliverResponse) -> Unit {

	override fun invoke(response: DeliverResponse) {

		if (response.returnCode == 1) {
			// Recipients match on order, so a null recipient matches only recipients whose order
			// is null.
			book.deliveryInfo?.recipients?.forEach { b ->
				if (b.order == recipient?.order) {
					b.status = "delivered"
				}
			}
			vm.repository.updateBookItems(bookId, false, null)
			vm.repository.updateBook(bookId, book.deliveryInfo)
			vm.getDeliveryEvent().value = bookId to recipient?.order

			vm.sendTrackingLog(
				book.pickup?.latLngString,
				book.destination?.latLngString,
				vm.getTrackingInfo(bookId).locations,
				vm.getTrackingInfo(bookId).distance,
				bookId
			)
		}
	}
}
