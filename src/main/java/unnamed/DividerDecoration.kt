package unnamed

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/**
 * A line between list rows (vertical lists by default).
 */
class DividerDecoration @JvmOverloads constructor(context: Context?, orientation: Int = RecyclerView.VERTICAL) :
    DividerItemDecoration(context!!, orientation)
