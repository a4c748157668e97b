/*
 * Serializable value carrying an order's money amounts as doubles plus an integer order field.
 */
package unnamed

import java.io.Serializable

/**
 * Every field defaults to zero, so OrderTotals() gives all-zero totals.
 */
data class OrderTotals(

    val total: Double = 0.0,

    val deliveryFee: Double = 0.0,

    val tax: Double = 0.0,

    val subTotal: Double = 0.0,

    val techFee: Double = 0.0,

    val order: Int = 0
) : Serializable {

    override fun toString(): String {
        return "RecipientsItem(total=$total, deliveryFee=$deliveryFee, tax=$tax, subTotal=$subTotal, techFee=$techFee, order=$order)"
    }
}
