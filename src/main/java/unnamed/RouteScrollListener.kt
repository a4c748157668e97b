/*
 * Requests the next page of routes when ScheduleFragment's list is scrolled to its end. It reads
 * and writes the fragment's page and loadingMore fields, which are the paging state shared with
 * loadRoutes.
 */
package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.intercity_schedule_frag.*

class RouteScrollListener(
    private val list: ArrayList<ScheduleItem>,
    private val fragment: ScheduleFragment
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // The list is the same instance the fragment fills, so an empty list means no page has
        // loaded yet and there is nothing to page after.
        if (list.isEmpty()) return

        val visibleItemCount = fragment.rvRoute.layoutManager!!.childCount
        val totalItemCount = fragment.rvRoute.layoutManager!!.itemCount
        val firstVisibleItemPosition =
            (fragment.rvRoute.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

        // For example, 5 visible children starting at position 15 of 20 items gives 5 + 15 ≥ 20,
        // so page 2 is requested. While loadingMore stays true, no further request is made.
        if (!fragment.loadingMore && visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
            fragment.page += 1
            fragment.loadingMore = true
            fragment.loadRoutes(fragment.page)
        }
    }
}
