/*
 * Rewrites an editable phone field after every change with libphonenumber's as-you-type formatter,
 * picked from the calling code set through countryCodeStr or setCountryCode, and then notifies the
 * owner. Until a numeric code is set, the text is left as typed and onChanged still fires.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.google.i18n.phonenumbers.AsYouTypeFormatter
import com.google.i18n.phonenumbers.PhoneNumberUtil

/**
 * Formats a phone number as it is typed, by the rules of the chosen country (dialling code such
 * as "+84"), and calls [onChanged] after each change.
 */
class PhoneFormatWatcher(private val onChanged: () -> Unit) : TextWatcher {

    private val util = PhoneNumberUtil.getInstance()
    private var formatter: AsYouTypeFormatter? = null
    /**
     * Set while this watcher rewrites the text itself, so the afterTextChanged call that the
     * rewrite triggers returns at once and onChanged fires once per user edit.
     */
    private var selfChange = false

    var countryCodeStr: String? = null
        set(value) {
            field = value
            // " +84" gives 84; a null code or one that is not a number leaves no formatter.
            val code = value?.trim()?.removePrefix("+")?.toIntOrNull()
            formatter = code?.let { util.getAsYouTypeFormatter(util.getRegionCodeForCountryCode(it)) }
        }

    fun setCountryCode(code: String?) {
        countryCodeStr = code
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (selfChange || s == null) return
        val f = formatter
        if (f != null) {
            f.clear()
            var formatted = ""
            // Each pass starts from a cleared formatter and feeds it digits only, so separators
            // and a typed plus are dropped and rebuilt.
            for (c in s) if (c.isDigit()) formatted = f.inputDigit(c)
            if (formatted != s.toString()) {
                selfChange = true
                s.replace(0, s.length, formatted)
                selfChange = false
            }
        }
        onChanged()
    }
}
