package unnamed

import java.io.Serializable

/**
 * One priced item of a food/mart or package order (the menu detail call): its name, how many,
 * the unit price and the line total.
 */
class PackageItem : Serializable {
    var _id: String? = null
    var name: String? = null
    var quantity: Int = 0
    var price: Double = 0.0
    var total: Double = 0.0

    /** Only named items with a quantity are shown. */
    val validData: Boolean
        get() = !name.isNullOrEmpty() && quantity > 0
}
