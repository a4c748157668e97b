/*
 * Static one-line wrappers, callable from Java, over HtmlCompat, Kotlin string and collection
 * functions, ViewUtils and DialogUtils.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.text.Spanned
import android.view.View
import android.webkit.WebView
import androidx.core.text.HtmlCompat
import java.util.Locale

/** HTML strings for text views. */
object StringHelper {

    @JvmStatic
    fun fromHtml(html: String, flags: Int): Spanned = HtmlCompat.fromHtml(html, flags)

    /**
     * Same result as fromHtml; toSpanned and format are aliases of it.
     */
    @JvmStatic
    fun toSpanned(html: String, flags: Int): Spanned = fromHtml(html, flags)

    @JvmStatic
    fun format(html: String, flags: Int): Spanned = fromHtml(html, flags)
}

/** Title case for screen titles: "add new card" gives "Add New Card". */
object StringCapitalizer {

    /**
     * Splits on single spaces, so runs of spaces keep their empty words, and only each word's
     * first character changes: "hello wORLD" gives "Hello WORLD".
     */
    @JvmStatic
    fun capitalize(text: String): String =
        text.split(" ").joinToString(" ") { word ->
            word.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
        }
}

/** Marketplace row and web view helpers. */
object TextViewUtils {

    @JvmStatic
    fun show(view: View?) = ViewUtils.show(view)

    @SuppressLint("SetJavaScriptEnabled")
    @JvmStatic
    fun setupWebView(webView: WebView?) = DialogUtils.configureWebView(webView)

    @JvmStatic
    fun formatDistance(context: Context, distance: Double?, unit: String?): String =
        DialogUtils.formatDistance(context, distance, unit)
}

/** List and array helpers used by Java callers. */
object ListUtils {

    /**
     * Throws NoSuchElementException on an empty list.
     */
    @JvmStatic
    fun <T> first(list: List<T>): T = list.first()

    /**
     * Pairs each element with its zero-based index, lazily as iteration proceeds.
     */
    @JvmStatic
    fun <T> withIndex(list: Iterable<T>): Iterable<IndexedValue<T>> = list.withIndex()
}

object CollectionUtils {

    @JvmStatic
    fun <T> contains(array: Array<out T>, element: T): Boolean = array.contains(element)
}

object ArrayUtils {

    /**
     * Both return new containers, so changes to the result leave the array untouched.
     */
    @JvmStatic
    fun <T> toList(array: Array<out T>): List<T> = array.toList()

    @JvmStatic
    fun copyOf(array: ByteArray): ByteArray = array.copyOf()
}
