/*
 * Shows a paginated, swipe-refreshable list of intercity routes. loadRoutes fetches a page from
 * the view model. When loadingMore is false, the page replaces the list; when RouteScrollListener
 * has set loadingMore, the page is appended. One routes list instance is shared by the adapter and
 * the scroll listener, so it is always changed in place. An intercity-state observer copies check
 * flags onto matching routes and tells the view model whether any route is checked. That check
 * runs after the first load, after each replacing load, and every five minutes while the fragment
 * is resumed.
 */
package unnamed

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import com.ralvalix.driver.ui.schedule.ScheduleActivity
import com.mivitra.coastcabdriver.R
import kotlinx.android.synthetic.main.intercity_schedule_frag.*
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class ScheduleFragment @Inject constructor() : BaseFragment<MainViewModel>() {
    override fun getLayoutId() = R.layout.intercity_schedule_frag

    private var refreshDisposable: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The first page loads only once per fragment instance, guarded by firstLoad, even if the
        // view is created again.
        loadFirstPage()

        getViewModel()!!.getIntercityState().observe(viewLifecycleOwner) { stateV ->
            val intercity = stateV?.notifications ?: return@observe

            var checkedItems = arrayListOf<ScheduleItem>()

            intercity.forEach { item ->
                if (item.check == true) {
                    checkedItems.add(item)
                }
            }

            if (checkedItems.isNotEmpty()) {
                getViewModel()!!.setCheckScheduled(true)
            }
            else {
                getViewModel()!!.setCheckScheduled(false)
            }

            // indexOf relies on ScheduleItem equality. Checked items that are not in the loaded
            // routes are skipped, and flags already set are never cleared here.
            checkedItems.forEach {  currentOrder ->
                val index = routes.indexOf(currentOrder)
                if (index == -1) return@forEach
                routes[index].check = true
            }

            scheduleAdapter.notifyDataSetChanged()
        }

        // The routes list itself is passed, not a copy, so later clear and addAll calls in
        // loadRoutes reach the adapter.
        setupRoutes(routes)
    }

    override fun onResume() {
        startPolling()
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        stopPolling()
    }

    private fun startPolling() {
        // re-check every five minutes while resumed
        Log.d("getDataCheckIntercity2", "Resume")
        // Any earlier timer is disposed first, so repeated resumes never leave two intervals
        // running.
        stopPolling()
        // 300000 ms is five minutes. Observable.interval emits its first tick only after one full
        // period, not at once.
        val period =  300000L
        refreshDisposable = Observable.interval(period, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                getViewModel()!!.checkIntercityInList()
            }, IgnoreErrorConsumer)
    }

    private fun stopPolling() {
        refreshDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
                Log.d("getDataCheckIntercity2", "Stopped")
            }
        }
    }

    /**
     * This is assigned in setupRoutes and must not be read before it runs.
     */
    private lateinit var scheduleAdapter : ScheduleAdapter

    private var refreshing = false

    /**
     * This is internal so RouteScrollListener can set it, along with page, before it calls
     * loadRoutes.
     */
    internal var loadingMore = false

    internal var page = 1

    private var firstLoad = true

    private var routes = arrayListOf<ScheduleItem>()

    private val listener = object : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // Resetting loadingMore and page sends the result down the replace branch of
            // loadRoutes rather than the append branch.
            refreshing = true
            loadingMore = false
            page = 1
            swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
            loadRoutes(1)
        }
    }

    internal fun loadRoutes(page: Int) {
        getViewModel()!!.getListRoute(page, null).observe(viewLifecycleOwner) { items ->
            ViewUtils.hide(progress)
            swipeRefreshLayout.isRefreshing = false
            // Nothing in this observer clears loadingMore; only the swipe-refresh listener resets
            // it. An empty appended page is simply ignored.
            if (loadingMore) {
                if (items.isNullOrEmpty()) return@observe
                routes.addAll(items)
                scheduleAdapter.notifyDataSetChanged()
            }
            else {
                // An empty replacing page hides the list and shows the no-route text and image
                // instead.
                if (items.isNullOrEmpty()) {
                    ViewUtils.hide(swipeRefreshLayout)
                    ViewUtils.show(tvNoRoute)
                    ViewUtils.show(imvNoRoute)
                }
                else {
                    ViewUtils.show(swipeRefreshLayout)
                    ViewUtils.hide(tvNoRoute)
                    ViewUtils.hide(imvNoRoute)
                    routes.clear()
                    routes.addAll(items)
                    scheduleAdapter.notifyDataSetChanged()
                    // The check runs again after a replacement so that check flags are applied to
                    // the newly loaded items.
                    getViewModel()!!.checkIntercityInList()
                }
            }
        }
    }

    private fun setupRoutes(items: ArrayList<ScheduleItem>) {
        scheduleAdapter = ScheduleAdapter(getViewModel()!!, items) { route ->
            startActivity(ScheduleActivity.createIntent(requireActivity(), route))
        }
        rvRoute.adapter = scheduleAdapter
        rvRoute.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        val decoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        // The drawable is assumed to exist; the !! throws if getDrawable returns null.
        decoration.setDrawable(ViewUtils.getDrawable(requireActivity(), R.drawable.line_divider_8)!!)
        rvRoute.addItemDecoration(decoration)
        // The listener gets the same list so its empty check reflects whatever pages have been
        // loaded.
        rvRoute.addOnScrollListener(RouteScrollListener(items, this))
        swipeRefreshLayout.setOnRefreshListener(listener)
    }

    private fun loadFirstPage() {
        if (!firstLoad) return
        firstLoad = false
        loadRoutes(page)
        getViewModel()!!.checkIntercityInList()

    }
}
