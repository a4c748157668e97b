package unnamed

/** A recipient row of [book]'s delivery card was tapped: calls that recipient. */
class RecipientCallback(
    private val book: Book,
    private val fragment: DeliveryFragment
) : (DeliveryInfo.Recipient) -> Unit {
    override fun invoke(party: DeliveryInfo.Recipient) {
        fragment.callPhone(party.phone ?: book.psgPhone)
    }
}
