package unnamed

import com.mivitra.coastcabdriver.R
import java.util.regex.Pattern

/**
 * Card brands recognised from the leading digits of a card number, with their lengths, the places
 * where the number is spaced, and the length of their security code.
 */
enum class CardType(
    regex: String,
    val frontResource: Int,
    val minCardLength: Int,
    val maxCardLength: Int,
    val securityCodeLength: Int,
    val spaceIndices: IntArray
) {
    VISA("^4\\d*", R.drawable.ic_visa_round, 16, 16, 3, intArrayOf(4, 8, 12)),
    MASTERCARD("^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[0-1]|2720)\\d*", R.drawable.ic_master_round, 16, 16, 3, intArrayOf(4, 8, 12)),
    DISCOVER("^(6011|65|64[4-9]|622)\\d*", R.drawable.ic_discover_round, 16, 16, 3, intArrayOf(4, 8, 12)),
    AMEX("^3[47]\\d*", R.drawable.ic_amex_round, 15, 15, 4, intArrayOf(4, 10)),
    DINERS_CLUB("^(36|38|30[0-5])\\d*", R.drawable.ic_dinner_club_round, 14, 14, 3, intArrayOf(4, 10)),
    JCB("^35\\d*", R.drawable.ic_jcb_round, 16, 16, 3, intArrayOf(4, 8, 12)),
    VERVE("^(506[01]|507[89]|6500)\\d*", R.drawable.ic_verve_round, 16, 19, 3, intArrayOf(4, 8, 12)),
    UNION_PAY("^62\\d*", R.drawable.ic_visa_round, 16, 19, 3, intArrayOf(4, 8, 12)),
    UNKNOWN("\\d+", R.drawable.ic_visa_round, 12, 19, 3, intArrayOf(4, 8, 12));

    private val pattern: Pattern = Pattern.compile(regex)

    /** Icon shown in the security code field; the brand's own icon. */
    val securityCodeResource: Int
        get() = frontResource

    /** True when the number has this brand's prefix and length and passes the Luhn check. */
    fun validate(cardNumber: String): Boolean {
        val digits = cardNumber.filter { it.isDigit() }
        if (digits.length < minCardLength || digits.length > maxCardLength) return false
        if (!pattern.matcher(digits).matches()) return false
        return isLuhnValid(digits)
    }

    companion object {
        /** The first brand whose prefix matches, or UNKNOWN. */
        fun fromCardNumber(cardNumber: String): CardType {
            val digits = cardNumber.filter { it.isDigit() }
            if (digits.isEmpty()) return UNKNOWN
            return values().firstOrNull { it != UNKNOWN && it.pattern.matcher(digits).matches() } ?: UNKNOWN
        }

        private fun isLuhnValid(digits: String): Boolean {
            var sum = 0
            var double = false
            for (i in digits.length - 1 downTo 0) {
                var d = digits[i] - '0'
                if (double) {
                    d *= 2
                    if (d > 9) d -= 9
                }
                sum += d
                double = !double
            }
            return sum % 10 == 0
        }
    }
}
