package unnamed

import java.io.Serializable

/**
 * The fare estimated for a job: etaFare is the total; the parts, the promo applied and, for a
 * delivery, the totals of each recipient.
 */
class EtaFare : Serializable {
    var etaFare: Double = 0.0
    var subTotal: Double = 0.0
    var deliveryFee: Double = 0.0
    var itemsFee: Double = 0.0
    var itemValue: Double = 0.0
    var totalOrder: Double = 0.0
    var techFee: Double = 0.0
    var tax: Double = 0.0
    var addOnPrice: Double = 0.0
    var rushHourFee: Double = 0.0
    var promoCode: String? = null
    var promoAmount: Double = 0.0
    var recipients: List<OrderTotals>? = null
}
