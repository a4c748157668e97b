package unnamed

import com.mivitra.coastcabdriver.R

/**
 * Text and icon helpers for server-sent content.
 */
object ContentUtils {

    /**
     * Fills the server's template placeholders with the driver's name.
     */
    fun formatMessage(content: String?, fullName: String?, mapToken: Any?): String {
        val text = content ?: ""
        val name = fullName ?: ""
        return text.replace("{{fullName}}", name).replace("{fullName}", name)
    }

    /**
     * The drawable named by a server icon key, or the app's default icon.
     */
    @JvmStatic
    fun getDrawableId(name: String?): Int {
        if (!name.isNullOrEmpty()) {
            runCatching { return R.drawable::class.java.getField(name).getInt(null) }
        }
        return android.R.drawable.sym_def_app_icon
    }
}
