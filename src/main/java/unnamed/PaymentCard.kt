package unnamed

/** A payment card, as cached. */
class PaymentCard {
    var _id: String? = null
}
