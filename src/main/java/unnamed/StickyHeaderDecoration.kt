/*
 * Leaves a gap above the first row of each header group and draws that group's header into it. The
 * top visible row's header stays pinned at the top of the list until the next group's header
 * pushes it up. Both callbacks share one cache of measured headers keyed by header id, so
 * invalidateHeaders must run after the rows change.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the header of each group of rows above its first row, and keeps the header of the top
 * group pinned while its rows scroll under it.
 */
class StickyHeaderDecoration(private val adapter: StickyHeaderAdapter<*>) : RecyclerView.ItemDecoration() {

    /**
     * Built header holders by header id; each is bound once, with the first position that asked
     * for it.
     */
    private val headers = HashMap<Long, RecyclerView.ViewHolder>()

    private fun header(parent: RecyclerView, position: Int): RecyclerView.ViewHolder {
        val id = adapter.getHeaderId(position)
        headers[id]?.let { return it }
        val holder = adapter.onCreateHeaderViewHolder(parent)
        adapter.bindHeader(holder, position)
        val view = holder.itemView
        // Width is exactly the list's width and height is free, so the header takes its content
        // height; laying it out at 0,0 then gives itemView.height for both offsets and drawing.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        val lp = view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.measure(
            ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, lp.width),
            ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, lp.height)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        headers[id] = holder
        return holder
    }

    /**
     * A group starts where a non-negative id differs from the row above: ids [4, 4, 9] start
     * groups at positions 0 and 2.
     */
    private fun startsGroup(position: Int): Boolean =
        adapter.getHeaderId(position) >= 0 &&
            (position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position != RecyclerView.NO_POSITION && startsGroup(position)) {
            outRect.top = header(parent, position).itemView.height
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) < 0) continue
            // Only the first visible row draws a header mid-group, and that header is the pinned
            // one.
            if (i != 0 && !startsGroup(position)) continue
            val headerView = header(parent, position).itemView
            val height = headerView.height
            var top = child.top - height
            if (i == 0) {
                // pinned at the top, pushed up by the header of the next group
                top = Math.max(0, top)
                for (j in 1 until parent.childCount) {
                    val next = parent.getChildAt(j)
                    val nextPos = parent.getChildAdapterPosition(next)
                    if (nextPos != RecyclerView.NO_POSITION && startsGroup(nextPos)) {
                        // The next group's header sits at next.top - height, so this keeps the
                        // pinned header above it: height 40 and next.top 100 cap top at 20.
                        top = Math.min(top, next.top - 2 * height)
                        break
                    }
                }
            }
            // Save and restore keep the translation from reaching later drawing on the canvas.
            c.save()
            c.translate(parent.paddingLeft.toFloat(), top.toFloat())
            headerView.draw(c)
            c.restore()
        }
    }

    /** Forgets the built headers, after the rows changed. */
    fun invalidateHeaders() {
        headers.clear()
    }

    fun clearHeaderCache() = invalidateHeaders()

    fun clearCache() = invalidateHeaders()
}
