package unnamed

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Currency
import java.util.Locale

/**
 * Money and number text: the currency symbol of an ISO code before the amount, two decimals.
 */
object CurrencyFormatter {

    private fun pattern(p: String) = DecimalFormat(p, DecimalFormatSymbols(Locale.US))

    /** The currency of [currencyISO]; an unknown or missing code falls back to USD. */
    fun getCurrencyInfo(currencyISO: String?): Currency = try {
        Currency.getInstance(currencyISO?.trim()?.uppercase(Locale.US) ?: "USD")
    } catch (e: IllegalArgumentException) {
        Currency.getInstance("USD")
    }

    fun getCurrency(currencyISO: String?): Currency = getCurrencyInfo(currencyISO)

    fun toCurrency(currencyISO: String?): Currency = getCurrencyInfo(currencyISO)

    private fun symbolOf(currencyISO: String?): String {
        if (currencyISO.isNullOrEmpty()) return ""
        return try {
            Currency.getInstance(currencyISO.trim().uppercase(Locale.US)).getSymbol(Locale.US)
        } catch (e: IllegalArgumentException) {
            currencyISO
        }
    }

    /** For example ("USD", 1234.5) gives "$1,234.50" and ("USD", -3.0) gives "-$3.00". */
    fun format(currencyISO: String?, amount: Double): String {
        val text = pattern("#,##0.00").format(Math.abs(round(amount, 2)))
        return (if (amount < 0 && round(amount, 2) != 0.0) "-" else "") + symbolOf(currencyISO) + text
    }

    fun formatAmount(currencyISO: String?, amount: Double): String = format(currencyISO, amount)

    fun formatPrice(currencyISO: String?, amount: Double): String = format(currencyISO, amount)

    /** The amount rounded to whole units, with its symbol: ("USD", 12.6) gives "$13". */
    fun roundNumber(currencyISO: String?, amount: Double): String =
        symbolOf(currencyISO) + pattern("#,##0").format(BigDecimal.valueOf(amount).setScale(0, RoundingMode.HALF_UP))

    /** A distance or plain number with up to two decimals: 12.345 gives "12.35", 3.0 gives "3". */
    fun formatNumber(value: Double): String = pattern("#,##0.##").format(round(value, 2))

    fun formatDistance(value: Double): String = formatNumber(value)

    /** [value] with exactly [digits] decimals, e.g. (87.54, 1) gives "87.5". */
    fun formatDecimal(value: Double, digits: Int): String =
        BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).toPlainString()

    fun round(value: Double, digits: Int): Double =
        if (value.isNaN() || value.isInfinite()) value
        else BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).toDouble()

    /** Rounds with the fleet's rounding mode ("up", "down" or half-up for anything else). */
    fun roundWithMode(value: Double, digits: Int, mode: String?): Double {
        val roundingMode = when (mode?.lowercase(Locale.US)) {
            "up", "roundup", "ceiling" -> RoundingMode.CEILING
            "down", "rounddown", "floor" -> RoundingMode.FLOOR
            else -> RoundingMode.HALF_UP
        }
        return BigDecimal.valueOf(value).setScale(digits, roundingMode).toDouble()
    }
}
