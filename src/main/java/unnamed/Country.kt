package unnamed

import android.content.Context
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * A country of the phone-number picker: its position in the list (mNum), ISO code, display name
 * and calling code ("+1").
 */
class Country(
    val mNum: Int,
    val mCountryISO: String,
    val mName: String?,
    val mCountryCodeStr: String?
) {
    /** The flag drawable "flag_<iso>" when the app has one, else 0. */
    fun getResId(context: Context): Int =
        context.resources.getIdentifier("flag_" + mCountryISO.lowercase(Locale.US), "drawable", context.packageName)

    companion object {
        /** Every region libphonenumber knows, sorted by display name. */
        fun getAll(context: Context, util: PhoneNumberUtil): List<Country> {
            val locale = context.resources.configuration.locale ?: Locale.getDefault()
            val regions = util.supportedRegions
                .map { it to Locale("", it).getDisplayCountry(locale) }
                .sortedBy { it.second.lowercase(locale) }
            return regions.mapIndexed { index, (iso, name) ->
                Country(index, iso, name, "+" + util.getCountryCodeForRegion(iso))
            }
        }
    }
}
