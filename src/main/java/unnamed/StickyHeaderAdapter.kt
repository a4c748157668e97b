package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list whose rows are grouped under headers (e.g. one per day) drawn by [StickyHeaderDecoration].
 * Rows with the same header id share one header; a negative id means no header.
 */
interface StickyHeaderAdapter<VH : RecyclerView.ViewHolder> {
    fun getHeaderId(position: Int): Long
    fun onCreateHeaderViewHolder(parent: ViewGroup): VH
    fun bindHeader(holder: RecyclerView.ViewHolder, position: Int)
}
