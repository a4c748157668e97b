package unnamed

/**
 * Amounts and numbers for the payment and route screens (same rules as [CurrencyFormatter]).
 */
object NumberUtils {

    /** The amount with its currency symbol, e.g. ("USD", 12.5) gives "$12.50". */
    fun roundNumber(currencyISO: String?, amount: Double): String = CurrencyFormatter.format(currencyISO, amount)

    fun format(value: Double): String = CurrencyFormatter.formatNumber(value)

    fun formatWithCode(currencyISO: String?, amount: Double): String = CurrencyFormatter.format(currencyISO, amount)
}
