/*
 * Shows a paged list of routes with status "requested", with pull-to-refresh and an empty-state
 * placeholder. onResume and a pull-to-refresh both reset to page 1 and replace the list, while
 * scrolling to the end makes the scroll listener bump page and load the next page in append mode.
 * The requests list is one shared instance filled in place and read by both the adapter and
 * PaginationScrollListener. The isAppending flag tells loadPage's observer whether to append or
 * replace, and it stops the listener from asking for another page while one is pending.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.driver.ui.request_trip.ListRequestsTripActivity
import com.mivitra.coastcabdriver.R
import javax.inject.Inject

class IntercityRequestFragment @Inject constructor() : BaseFragment<MainViewModel>() {

    private lateinit var requestAdapter: RequestAdapter
    private var refreshing = false
    /**
     * Set true just before a next-page request; while it is true no further page is requested.
     */
    private var isAppending = false
    private var page = 1
    /**
     * The adapter and scroll listener keep this exact instance, so it is cleared and refilled,
     * never reassigned.
     */
    private var requests = ArrayList<ScheduleItem>()
    override fun getLayoutId(): Int =
        R.layout.intercity_request_frag

    override fun onResume() {
        isAppending = false
        page = 1
        loadPage(1)
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRequestList(requests)
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refreshing = true
                isAppending = false
                page = 1
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
                loadPage(1)
            }
        })
    }

    private fun loadPage(page: Int) {
        // Each call registers a new observer on the LiveData it returns, and that observer stays
        // attached for the life of the fragment's view.
        viewModel!!.getListRoute(page, "requested").observe(viewLifecycleOwner, Observer<List<ScheduleItem>?> { it ->
            requireView().findViewById<View>(ViewIds.progress).hide()
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
            if (isAppending) {
                //add more routes
                if (!it.isNullOrEmpty()) {
                    requests.addAll(it)
                    requestAdapter.notifyDataSetChanged()
                    // Cleared only when the page had items, so an empty page leaves isAppending
                    // true and scrolling stops requesting pages until onResume or a refresh resets
                    // it.
                    isAppending = false
                }
            } else {
                if (!it.isNullOrEmpty()) {
                    requireView().findViewById<RecyclerView>(ViewIds.rvRoute).show()
                    // Tells the view model whether any requested routes exist: true here, false in
                    // the empty branch.
                    viewModel!!.setCheckRequested(true)
                    requireView().findViewById<View>(ViewIds.tvNoRoute).hide()
                    requireView().findViewById<View>(ViewIds.imvNoRoute).hide()
                    // Replacing rather than appending drops rows from earlier pages after a reset
                    // to page 1.
                    requests.clear()
                    requests.addAll(it)
                    requestAdapter.notifyDataSetChanged()
                } else {
                    requireView().findViewById<RecyclerView>(ViewIds.rvRoute).hide()
                    viewModel!!.setCheckRequested(false)
                    requireView().findViewById<View>(ViewIds.tvNoRoute).show()
                    requireView().findViewById<View>(ViewIds.imvNoRoute).show()
                }
            }
        })
    }

    private fun setupRequestList(requests: ArrayList<ScheduleItem>) {
        requestAdapter = RequestAdapter(viewModel!!, requests) { scheduleItem ->
            // Start List Request Activity
            startActivity(ListRequestsTripActivity.createIntent(requireContext(), scheduleItem))
        }
        requireView().findViewById<RecyclerView>(ViewIds.rvRoute).adapter = requestAdapter
        requireView().findViewById<RecyclerView>(ViewIds.rvRoute).layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        val itemDivider = DividerDecoration(requireActivity(), RecyclerView.VERTICAL)
        // Throws if the divider drawable cannot be loaded.
        val drawable = ViewUtils.getDrawable(requireActivity(), R.drawable.line_divider_8)!!
        itemDivider.setDrawable(drawable)
        requireView().findViewById<RecyclerView>(ViewIds.rvRoute).addItemDecoration(itemDivider)
        requireView().findViewById<RecyclerView>(ViewIds.rvRoute).addOnScrollListener(PaginationScrollListener(requests, this))
    }

    class PaginationScrollListener(private val list: ArrayList<ScheduleItem>, private val fragment: IntercityRequestFragment) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // No paging until the first page has filled the list.
            if (list.isEmpty()) return
            val visibleItemCount: Int = fragment.requireView().findViewById<RecyclerView>(ViewIds.rvRoute).getLayoutManager()!!.childCount
            val totalItemCount: Int = fragment.requireView().findViewById<RecyclerView>(ViewIds.rvRoute).getLayoutManager()!!.itemCount
            val firstVisibleItemPosition: Int = (fragment.requireView().findViewById<RecyclerView>(ViewIds.rvRoute).getLayoutManager() as LinearLayoutManager).findFirstVisibleItemPosition()

            if (!fragment.isAppending) {
                // Example: 5 rows visible, first visible at position 15, 20 items in total gives 5
                // + 15 >= 20, so page goes from 1 to 2 and page 2 is loaded in append mode.
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
                    fragment.page++
                    fragment.isAppending = true
                    fragment.loadPage(fragment.page)
                }
            }
        }
    }
}
