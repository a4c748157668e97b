/*
 * Shows a paged, pull-to-refresh list of trips for one schedule item, titled with its two location
 * names. onViewCreated observes the view model's trip LiveData, requests page 1 and then builds
 * the RecyclerView. Each emission replaces the adapter's trips and the local copy. Scrolling to
 * the end requests the next page, with the loading flag limiting this to one request at a time. A
 * swipe refresh clears the list and restarts from page 1.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import com.mivitra.coastcabdriver.R
import com.squareup.otto.Subscribe
import javax.inject.Inject

class TripListFragment @Inject constructor() : BaseFragment<ListRequestsTripViewModel>() {

    @JvmField
    @Inject
    var tripRepository: ScheduleItem? = null

    lateinit var tripsAdapter: TripsAdapter
    var refreshing = false
    /**
     * Set while a next-page request is pending and cleared by the observer, so the scroll listener
     * cannot request again before the result arrives.
     */
    var loading = false
    /**
     * Page number passed to loadTrips, starting at 1. Scrolling advances it and refresh resets it.
     */
    var page = 1
    var pageSize = 20
    /**
     * Copy of the last emitted list. While it is empty, the scroll listener does nothing.
     */
    var trips: ArrayList<Trip> = arrayListOf()

    /**
     * The decoration caches sticky headers, so a full data change must invalidate them or stale
     * headers stay drawn.
     */
    class TripsDataObserver(private val decoration: StickyHeaderDecoration) :
        RecyclerView.AdapterDataObserver() {

        override fun onChanged() {
            decoration.invalidateHeaders()
        }
    }

    /**
     * When the bus delivers this event, the host activity closes.
     */
    @Subscribe
    fun onCloseEvent(event: OfferRefreshEvent) {
        activity?.finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)
        // Without a schedule item, no title is set, nothing loads and the list is never set up.
        tripRepository ?: return
        // Set header title
        val leftText: String = tripRepository?.firstLocation?.name ?: ""
        val rightText: String = tripRepository?.secondLocation?.name ?: ""
        val sb = StringBuilder()
        sb.append("%s - %s")
        // For locations A and B the title is "A - B". Missing names give " - ".
        var title = String.format(sb.toString(), leftText, rightText)
        headerTitle = title
        // Observe on schedules data changed
        viewModel!!.getTripsData().observe(this.viewLifecycleOwner, Observer<List<Trip>> { trips ->
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).isRefreshing = false
            // Any exception here ends this emission without updating the list.
            try {
                tripsAdapter.setTrips(trips)
                this@TripListFragment.trips = ArrayList(trips)
                if (!loading) {
                    requireView().findViewById<RecyclerView>(ViewIds.rvTrips).adapter = tripsAdapter
                }
                loading = false
                tripsAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                return@Observer
            }
        })
        // Load schedules
        viewModel!!.loadTrips(page, pageSize, tripRepository!!)
        setupRecyclerView()
    }

    // Setup schedule RecyclerView
    fun setupRecyclerView() {
        tripsAdapter = TripsAdapter(viewModel!!) { trip ->
            startActivity(ScheduleDetailActivity.createIntent(requireActivity(), trip.tripId!!, 2))
        }
        tripsAdapter!!.setHasStableIds(true)
        requireView().findViewById<RecyclerView>(ViewIds.rvTrips).adapter = tripsAdapter

        requireView().findViewById<RecyclerView>(ViewIds.rvTrips).layoutManager =
            LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)

        val dividerItemDecoration = DividerDecoration(activity, RecyclerView.VERTICAL)
        dividerItemDecoration.setDrawable(
            ViewUtils.getDrawable(
                requireActivity(),
                R.drawable.line_divider_8
            )!!
        )
        // Added before the divider, so headers are drawn first.
        val headersDecor = StickyHeaderDecoration(tripsAdapter)
        requireView().findViewById<RecyclerView>(ViewIds.rvTrips).addItemDecoration(headersDecor)
        requireView().findViewById<RecyclerView>(ViewIds.rvTrips).addItemDecoration(dividerItemDecoration)
        tripsAdapter!!.registerAdapterDataObserver(TripsDataObserver(headersDecor))
        requireView().findViewById<RecyclerView>(ViewIds.rvTrips).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (trips.isEmpty()) {
                    return
                }
                val visibleItemCount = requireView().findViewById<RecyclerView>(ViewIds.rvTrips).layoutManager!!.childCount
                val totalItemCount = requireView().findViewById<RecyclerView>(ViewIds.rvTrips).layoutManager!!.itemCount
                val pastVisibleItems =
                    (requireView().findViewById<RecyclerView>(ViewIds.rvTrips).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                // Load the next page once the end of the list is reached
                if (!loading && visibleItemCount + pastVisibleItems >= totalItemCount) {
                    page++
                    loading = true
                    viewModel!!.loadTrips(page, pageSize, tripRepository!!)
                }
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setOnRefreshListener {
            // Refresh clears loading, so the page-1 result reattaches the adapter and scrolling
            // can page again.
            tripsAdapter.clear()
            page = 1
            refreshing = true
            loading = false
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout).setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary
            )
            viewModel!!.loadTrips(page, pageSize, tripRepository!!)
        }
    }

    override fun getLayoutId(): Int = R.layout.list_requests_trip_frag
}
