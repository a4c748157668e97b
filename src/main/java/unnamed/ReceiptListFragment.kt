/*
 * Shows a paged list of receipts of either the transport or intercity type, loading pageSize items
 * at a time through the view model and appending each page to the adapter. The fragment starts the
 * first request when the view is created, asks for the next page when the list is scrolled to the
 * end of a full page, and restarts from offset zero on swipe-to-refresh. Results and errors arrive
 * through the view model's observed receipts and errors streams, while offset and loading together
 * track which page is in flight.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import com.mivitra.coastcabdriver.R
import kotlinx.android.synthetic.main.receipt_intercity_frag.*
import javax.inject.Inject

class ReceiptListFragment @Inject constructor() :
    BaseFragment<ReceiptViewModel>(),
    AbsListView.OnScrollListener {
    /**
     * Index of the first receipt in the most recently requested page; advanced by pageSize before
     * each next-page request.
     */
    private var offset = 0
    private var pageSize = 20
    /**
     * True while a next-page request is outstanding, which keeps repeated scroll callbacks from
     * requesting the same page twice.
     */
    private var loading = false
    private var adapter: ReceiptAdapter2? = null
    // "transport" (receipt_frag) or "intercity" (receipt_intercity_frag); both layouts share ids.
    private val type: String get() = arguments?.getString(ARG_TYPE) ?: "transport"
    override fun getLayoutId() = if (type == "intercity") R.layout.receipt_intercity_frag else R.layout.receipt_frag

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupAdapter()
        showInitialLoading()
        swipe_refresh_list.setOnRefreshListener {
            // Clearing the list and resetting offset before the request makes the refresh result
            // fill the list from the start.
            adapter?.clear()
            offset = 0
            swipe_refresh_list.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary
            )
            viewModel!!.loadReceipts(offset, pageSize, type)
        }
        viewModel?.receipts?.observe(viewLifecycleOwner) { result ->
            result?.let { handleResponse(it) } ?: showLoadError()
        }
        viewModel?.errors?.observe(viewLifecycleOwner) { showLoadError() }
    }

    private fun handleResponse(result: ReceiptListResponse) {
        swipe_refresh_list.isRefreshing = false
        if (200 == result.returnCode) {
            ViewUtils.hide(pbReceipt)
            ViewUtils.hide(tvNoReceipt)
            ViewUtils.hide(llProgress)
            // An empty or null page shows the empty message only when the adapter has nothing yet,
            // so a short final page leaves the existing list intact.
            result.response?.takeIf { it.isNotEmpty() }?.let { appendReceipts(it) }
                ?: run {
                    if (adapter == null || adapter!!.isEmpty) {
                        ViewUtils.show(tvNoReceipt)
                    }
                }
        } else {
            showLoadError()
        }
    }

    private fun showLoadError() {
        swipe_refresh_list.isRefreshing = false
        // A failed next-page request rolls the offset back so scrolling to the end retries it.
        if (loading) {
            offset -= pageSize
            loading = false
        }
        ViewUtils.hide(llProgress)
        showNoConnection()
    }

    private fun showNoConnection() {
        ViewUtils.hide(pbReceipt)
        ViewUtils.show(tvNoReceipt)
        tvNoReceipt.setText(R.string.no_connection_try_again)
    }

    private fun loadNextPage() {
        ViewUtils.show(llProgress)
        ViewUtils.reset(tvNoResultLM)
        ViewUtils.hide(tvNoResultLM)
        ViewUtils.show(pbReceiptLM)
        viewModel!!.loadReceipts(offset, pageSize, type)
    }

    private fun showInitialLoading() {
        ViewUtils.reset(tvNoReceipt)
        ViewUtils.hide(tvNoReceipt)
        ViewUtils.show(pbReceipt)
        viewModel!!.loadReceipts(offset, pageSize, type)
    }

    private fun setupAdapter() {
        adapter = ReceiptAdapter2(requireActivity(), viewModel!!)
        lvReceipt.adapter = adapter
        adapter!!.notifyDataSetChanged()
        this.lvReceipt.setOnScrollListener(this)
        lvReceipt.setOnItemClickListener { _, _, position, _ -> openReceiptDetail(position) }
    }

    private fun openReceiptDetail(position: Int) {
        // Positions map directly to adapter items; the cast assumes every item is a Receipt.
        val receipt = adapter?.getItem(position) as Receipt
        activity?.run {
            startActivity(ReceiptDetailActivity.createIntent(requireActivity(), receipt))
        }
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
    override fun onScroll(
        view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int
    ) {
        // Request the next page once the end of a fully loaded page is visible
        adapter?.run {
            // Example: with offset 20 and pageSize 20, a page is requested only once the adapter
            // holds 40 items; a smaller count means the last page was short, so paging stops.
            if (firstVisibleItem + visibleItemCount == totalItemCount && count == offset + pageSize && !loading
            ) {
                offset += pageSize
                loading = true
                loadNextPage()
            }
        }
    }

    private fun appendReceipts(list: List<Receipt>) {
        adapter!!.addAll(list)
        // Appended next pages skip reassigning the adapter, which happens only for first loads and
        // refreshes.
        if (!loading) {
            lvReceipt.adapter = adapter
        }
        loading = false
        adapter!!.notifyDataSetChanged()
    }

    companion object {
        private const val ARG_TYPE = "type"

        fun newInstance(type: String) = ReceiptListFragment().apply {
            arguments = Bundle().apply { putString(ARG_TYPE, type) }
        }
    }
}
