package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.mivitra.coastcabdriver.R
import java.util.Locale

/**
 * Lets the driver pick the app's language among those the app ships (R.array.app_languages). The
 * choice is stored for the app and handed to onChanged, which rebuilds the screen; picking the
 * current language changes nothing.
 */
object LanguageSwitcher {
    private const val APP_NAME = "coastdriver"

    fun changeLanguage(context: Context, current: String?, onChanged: (String) -> Unit) {
        val codes = context.resources.getStringArray(R.array.app_languages)
        val names = codes.map { code ->
            val locale = Locale(code)
            locale.getDisplayLanguage(locale).replaceFirstChar { it.titlecase(locale) }
        }.toTypedArray()
        val checked = codes.indexOfFirst { it.equals(current, ignoreCase = true) }
        AlertDialog.Builder(context)
            .setSingleChoiceItems(names, checked) { dialog, which ->
                dialog.dismiss()
                val chosen = codes[which]
                if (!chosen.equals(current, ignoreCase = true)) {
                    ConfigProvider.setLanguage(context, APP_NAME, chosen)
                    onChanged(chosen)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
