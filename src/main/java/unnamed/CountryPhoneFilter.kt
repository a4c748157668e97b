package unnamed

import android.text.InputFilter
import android.text.Spanned

/**
 * Input filter for the phone number field of the given country.
 *
 * For US numbers, a single typed character is dropped once the existing number
 * (without spaces and dashes) is longer than 9 characters. Non-digit input after
 * the start of the field is passed through unchanged.
 */
class CountryPhoneFilter(private val country: Country) : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence {
        // Example: "555 123-4567" strips to 10 characters, so one more typed digit is dropped.
        val result: CharSequence = if (country.mCountryISO.equals("US", ignoreCase = true)) {
            val existing = dest.toString().replace(" ", "").replace("-", "").trim { it <= ' ' }
            if (existing.length > 9 && end == 1) "" else source
        } else {
            source
        }

        // Non-digit input anywhere past position 0 returns the source as-is, overriding the US
        // drop above.
        for (i in start until end) {
            if (dstart > 0 && !source[i].isDigit()) return source
        }
        return result
    }
}
