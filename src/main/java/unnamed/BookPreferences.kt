package unnamed

import java.io.Serializable

/**
 * How the fleet rounds amounts in one currency: [digits] decimals and the rounding [mode]
 * ("up", "down" or half-up when missing), as used for receipt totals and entered amounts.
 */
class BookPreferences(
    val currencyISO: String? = null,
    val digits: Int = 2,
    val mode: String? = null
) : Serializable
