package unnamed

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

/**
 * The app language chosen in the settings, stored per app name and applied to every screen's
 * context.
 */
object ConfigProvider {
    private const val PREFS = "language_settings"

    fun getLanguage(context: Context, appName: String): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(appName, null)

    fun setLanguage(context: Context, appName: String, language: String?) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(appName, language).apply()
    }

    /**
     * The context with the chosen language, or the context itself when none was chosen.
     */
    fun wrapContext(base: Context, appName: String): Context {
        val language = getLanguage(base, appName)
        if (language.isNullOrEmpty()) return base
        val locale = Locale.forLanguageTag(language)
        Locale.setDefault(locale)
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        return ContextWrapper(base.createConfigurationContext(config))
    }
}
