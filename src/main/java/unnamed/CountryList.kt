package unnamed

import java.util.Locale

/**
 * Names of all countries in the default locale, sorted.
 */
object CountryList {
    fun getCountryNames(): List<String> =
        Locale.getISOCountries()
            .map { Locale("", it).displayCountry }
            .filter { it.isNotEmpty() }
            .sorted()
}
