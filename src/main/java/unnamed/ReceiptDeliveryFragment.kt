/*
 * Shows delivery receipts in a RecyclerView, fetching them through the view model in slices of
 * pageSize and appending each successful result to the adapter. Loading starts once on view
 * creation, again on pull-to-refresh after clearing the list, and whenever scrolling reaches the
 * last item. The loadingMore flag tells the result observer whether a response is a first page or
 * an extra slice. currentPage holds an item offset rather than a page number; it is advanced
 * before each extra load and rolled back when that load fails.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.ui.TextView
import javax.inject.Inject

private const val DELIVERY_MODE = "delivery"

/**
 * Paged list of delivery receipts with pull-to-refresh and loading more on scroll.
 */
class ReceiptDeliveryFragment @Inject constructor() : BaseFragment<ReceiptViewModel>() {
    override fun getLayoutResId() = R.layout.receipt_delivery_frag

    /**
     * Item offset sent to loadReceipts: 0, then 20, 40 and so on, as pageSize is added for each
     * scroll load.
     */
    private var currentPage = 0
    /**
     * True from the start of a scroll-triggered load until its result or error is handled. It
     * blocks further scroll loads and keeps the empty-state text hidden when an extra slice comes
     * back empty.
     */
    private var loadingMore = false
    private var pageSize = 20

    private lateinit var mReceiptAdapter: ReceiptAdapter

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // The adapter and scroll listener must exist before the first load, because results are
        // appended to mReceiptAdapter.
        setupRecyclerView()

        // update receipt
        showInitialProgress()
        (requireView().findViewById<View>(ViewIds.swipe_refresh_list) as SwipeRefreshLayout)
            .setOnRefreshListener {

                // Clearing the list and resetting the offset to 0 makes the refreshed result
                // replace the old rows instead of being appended after them.
                mReceiptAdapter.clear()

                // reset counter
                currentPage = 0

                (requireView().findViewById<View>(ViewIds.swipe_refresh_list) as SwipeRefreshLayout)
                    .setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)

                // get new data
                viewModel!!.loadReceipts(currentPage, pageSize, "delivery")
            }

        // Receipt page results
        viewModel?.receipts?.observe(viewLifecycleOwner) { result ->
            if (result == null) {
                (requireView().findViewById<View>(ViewIds.swipe_refresh_list) as SwipeRefreshLayout).isRefreshing = false
                // A null result is treated as a failed load once the refresh spinner has stopped.
                showConnectionError()
                return@observe
            }

            (requireView().findViewById<View>(ViewIds.swipe_refresh_list) as SwipeRefreshLayout).isRefreshing = false

            // Any return code other than 200 is shown as a connection error.
            if (200 == result.returnCode) {
                ViewUtils.hide(requireView().findViewById<View>(ViewIds.pbReceipt))
                ViewUtils.hide(requireView().findViewById<View>(ViewIds.tvNoReceipt))
                ViewUtils.hide(requireView().findViewById<View>(ViewIds.llProgress))
                val receipts = result.response
                if (receipts != null && receipts.isNotEmpty()) {
                    appendReceipts(receipts)
                    // appendReceipts resets loadingMore itself, so returning early here skips
                    // nothing needed.
                    return@observe
                }
                // An empty first page shows the no-receipt text; an empty slice after scrolling
                // only ends the load.
                if (!loadingMore) {
                    ViewUtils.show(requireView().findViewById<View>(ViewIds.tvNoReceipt))
                }
                loadingMore = false
            } else {
                showConnectionError()
            }
        }

        // Loading error
        viewModel?.errors?.observe(viewLifecycleOwner) {
            (requireView().findViewById<View>(ViewIds.swipe_refresh_list) as SwipeRefreshLayout).isRefreshing = false
            showConnectionError()
        }
    }

    private fun showConnectionError() {
        if (loadingMore) {
            // Undoes the advance made by the scroll listener, so the next scroll retries the same
            // offset: a failed load at offset 40 brings it back to 20.
            currentPage -= pageSize
            loadingMore = false
        }
        ViewUtils.hide(requireView().findViewById<View>(ViewIds.llProgress))
        ViewUtils.hide(requireView().findViewById<View>(ViewIds.pbReceipt))
        ViewUtils.show(requireView().findViewById<View>(ViewIds.tvNoReceipt))
        (requireView().findViewById<View>(ViewIds.tvNoReceipt) as TextView).setText(R.string.no_connection_try_again)
    }

    private fun showLoadingMore() {
        ViewUtils.show(requireView().findViewById<View>(ViewIds.llProgress))
        ViewUtils.reset(requireView().findViewById<View>(ViewIds.tvNoResultLM))
        ViewUtils.hide(requireView().findViewById<View>(ViewIds.tvNoResultLM))
        ViewUtils.show(requireView().findViewById<View>(ViewIds.pbReceiptLM))

        // get receipts
        viewModel!!.loadReceipts(currentPage, pageSize, DELIVERY_MODE)
    }

    private fun showInitialProgress() {
        // reset and show loading
        ViewUtils.reset(requireView().findViewById<View>(ViewIds.tvNoReceipt))
        ViewUtils.hide(requireView().findViewById<View>(ViewIds.tvNoReceipt))
        ViewUtils.show(requireView().findViewById<View>(ViewIds.pbReceipt))

        // get receipts
        viewModel!!.loadReceipts(currentPage, pageSize, DELIVERY_MODE)
    }

    private fun setupRecyclerView() {
        mReceiptAdapter = ReceiptAdapter(
            context = requireActivity(),
            viewModel = viewModel!!,
            onReceiptClick = { position ->
                openReceiptDetail(position)
            }
        )
        mReceiptAdapter.setHasStableIds(true)
        (requireView().findViewById<View>(ViewIds.lvReceipt) as RecyclerView).adapter = mReceiptAdapter
        val layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        (requireView().findViewById<View>(ViewIds.lvReceipt) as RecyclerView).layoutManager = layoutManager
        val stickyHeaderDecoration = StickyHeaderDecoration(mReceiptAdapter)
        (requireView().findViewById<View>(ViewIds.lvReceipt) as RecyclerView).addItemDecoration(stickyHeaderDecoration)
        val divider = ItemDivider(activity, LinearLayoutManager.VERTICAL)
        divider.setDrawable(
            ViewUtils.getDrawable(
                requireActivity(),
                R.drawable.line_divider_8
            )!!)
        (requireView().findViewById<View>(ViewIds.lvReceipt) as RecyclerView).addItemDecoration(divider)
        // appendReceipts calls notifyDataSetChanged, which arrives here as onChanged and drops the
        // cached sticky headers so they are rebuilt for the new rows.
        mReceiptAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                stickyHeaderDecoration.clearCache()
            }
        })
        (requireView().findViewById<View>(ViewIds.lvReceipt) as RecyclerView)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val visibleItemCount = (requireView().findViewById<View>(ViewIds.lvReceipt) as RecyclerView).layoutManager!!.childCount
                    val totalItemCount = (requireView().findViewById<View>(ViewIds.lvReceipt) as RecyclerView).layoutManager!!.itemCount
                    val pastVisibleItems = ((requireView().findViewById<View>(ViewIds.lvReceipt) as RecyclerView).layoutManager
                        as LinearLayoutManager)
                        .findFirstVisibleItemPosition()
                    // Fires once the last item is on screen: with 20 items, 6 visible and the
                    // first visible at position 14, 6 + 14 >= 20 starts a load at offset 20.
                    if (!loadingMore && visibleItemCount + pastVisibleItems >= totalItemCount) {
                        loadingMore = true
                        currentPage += pageSize
                        showLoadingMore()
                    }
                }
            })
    }

    private fun openReceiptDetail(position: Int) {
        // The position comes from the adapter's click callback, and the item is cast to Receipt
        // before it is passed to the detail screen.
        val receipt = mReceiptAdapter.getItem(position) as Receipt
        activity?.startActivity(
            ReceiptDetailActivity.createIntent(requireActivity(), receipt)
        )
    }

    private fun appendReceipts(receipt: List<Receipt>) {
        try {
            mReceiptAdapter.append(receipt)
            // The adapter is set on the list again only for a first page or a refresh, not for an
            // extra slice.
            if (!loadingMore) {
                (requireView().findViewById<View>(ViewIds.lvReceipt) as RecyclerView).adapter = mReceiptAdapter
            }
            loadingMore = false
            mReceiptAdapter.notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

}
