package unnamed

/** The reply to completing a delivery. */
class DeliveryCompleteResponse
