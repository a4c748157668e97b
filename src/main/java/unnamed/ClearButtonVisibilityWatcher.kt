/*
 * Text callback that shows the clear icon only when the text is non-empty and is not a lone
 * decimal point.
 */
package unnamed

import android.widget.ImageView

class ClearButtonVisibilityWatcher(val imvClean: ImageView) :
     Function1<String, Unit> {
    override operator fun invoke(it: String) {
        if (it.length > 0 && it != ".") ViewUtils.show(imvClean) else ViewUtils.hide(
            imvClean
        )
    }
}
