/*
 * Shows imvClean for any query except an empty string or a lone ".", and hides it otherwise.
 */
package unnamed

import android.widget.ImageView

class CleanIconVisibilityAction(private val imvClean: ImageView) :
    (String) -> Unit {

    override fun invoke(query: String) {
        if (query.isNotEmpty() && query != ".") {
            ViewUtils.show(imvClean)
        } else {
            ViewUtils.hide(imvClean)
        }
    }
}
