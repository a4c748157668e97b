package unnamed

/** Bus event: the driver accepted a trip offer. */
class OfferAcceptedEvent
