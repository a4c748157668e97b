package unnamed

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar

/**
 * The screen header placed in layouts (id "header"): a toolbar that the activity uses as its
 * action bar, with a title and a subtitle.
 */
class Header @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val toolBar = Toolbar(context)
    private var title: String? = null
    private var subTitle: String? = null

    init {
        addView(toolBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun getToolBar(): Toolbar = toolBar

    fun setTitle(title: String) {
        this.title = title
        toolBar.title = title
    }

    fun setSubTitle(subTitle: String) {
        this.subTitle = subTitle
        toolBar.subtitle = subTitle
    }

    /** Shows the last title and subtitle again, e.g. after the toolbar became the action bar. */
    fun refresh() {
        title?.let { toolBar.title = it }
        subTitle?.let { toolBar.subtitle = it }
    }
}
