package unnamed

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/**
 * Turns a picked document (a content Uri) into a file the app can hand on.
 */
object FileUtils {

    /** A copy of the document in the app's cache, or null when it cannot be read. */
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        val name = queryName(context, uri)?.let { File(it).name }
            ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
            ?: "upload_${System.currentTimeMillis()}"
        return try {
            val target = File(context.cacheDir, name)
            context.contentResolver.openInputStream(uri)?.use { input ->
                target.outputStream().use { input.copyTo(it) }
            } ?: return null
            target.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    /** The app that provides the document (the authority's package part). */
    fun getProviderName(context: Context, uri: Uri): String {
        val authority = uri.authority ?: return ""
        return context.packageManager.resolveContentProvider(authority, 0)?.packageName ?: authority
    }

    private fun queryName(context: Context, uri: Uri): String? =
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
}
