package unnamed

/** The driver's payment method, as cached. */
class PaymentMethod
