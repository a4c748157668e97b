package unnamed

/** A payment card, as cached. */
class PaymentCard
