package unnamed

/** The pickup row of [book]'s delivery card was tapped: calls the sender. */
class PickupCallback(
    private val book: Book,
    private val fragment: DeliveryFragment
) : (DeliveryInfo.Recipient) -> Unit {
    override fun invoke(party: DeliveryInfo.Recipient) {
        fragment.callPhone(party.phone ?: book.deliveryInfo?.pickup?.phone)
    }
}
