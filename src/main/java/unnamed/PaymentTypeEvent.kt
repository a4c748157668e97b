package unnamed

/** Bus event: the passenger chose another payment method for [bookId]. */
class PaymentTypeEvent(val bookId: String?, val paymentType: Int?)
