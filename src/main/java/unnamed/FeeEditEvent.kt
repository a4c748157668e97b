package unnamed

/** Bus event: close the fee editor of the payment screen if it is open. */
class FeeEditEvent
