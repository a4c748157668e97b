package unnamed

/**
 * The driver's payment set-up for top-ups: saved cards, the card gateway, the Stripe keys and the
 * zone to charge in.
 */
class PaymentConfig(
    var data: List<CardModel> = emptyList(),
    var payment: GatewayConfig? = null,
    var stripe: PaymentInfo.StripeKeys? = null,
    var zoneId: String? = null
)
