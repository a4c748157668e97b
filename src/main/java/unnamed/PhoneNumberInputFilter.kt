/*
 * Input filter for phone text. For a US country it blocks single-character inserts once the stored
 * digits exceed nine, by returning an empty string. A non-digit typed after position zero instead
 * passes the original source through.
 */
package unnamed

import android.text.InputFilter
import android.text.Spanned

class PhoneNumberInputFilter(private val country: Country) : InputFilter {

    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        var keepOriginal = true
        var s = source
        if (country.mCountryISO.equals("US", ignoreCase = true)) {
            val phone = dest.toString().replace(" ", "").replace("-", "")
            val phoneText = phone.trim { it <= ' ' }
            // Example: dest "555-123-4567" strips to 10 characters, so typing "8" makes the filter
            // return "".
            if (phoneText.length > 9 && end == 1) {
                s = ""
            }
        }
        if (start < end) {
            for (i in start until end) {
                val ch = source!![i]
                if (dstart > 0 && !Character.isDigit(ch)) {
                    keepOriginal = false
                    break
                }
            }
        }
        return if (keepOriginal) s else source
    }
}
