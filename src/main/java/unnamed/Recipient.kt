package unnamed

/** A delivery stop under its short name: DeliveryInfo.Recipient. */
typealias Recipient = DeliveryInfo.Recipient
