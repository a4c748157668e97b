package unnamed

/** A payment method a wallet gateway supports, as the top-up screen sorts them. */
typealias PaymentOption = GatewaySetting.SupportedMethod
