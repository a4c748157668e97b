package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import androidx.lifecycle.Observer
import com.ralvalix.driver.ui.receipt_detail.ReceiptDetailActivity
import com.mivitra.coastcabdriver.R
import kotlinx.android.synthetic.main.receipt_frag.*
import javax.inject.Inject

class ReceiptListFragment @Inject constructor() : BaseFragment<ReceiptViewModel>(),
    AbsListView.OnScrollListener {

    var offset = 0
    var loading = false
    private var adapter: ReceiptAdapter2? = null
    private val layoutResId = R.layout.receipt_frag
    var pageSize: Int = 20

    override fun getLayoutId(): Int {
        return layoutResId
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupList()
        loadFirstPage()
        swipe_refresh_list.setOnRefreshListener {
            if (null != adapter) {
                adapter!!.clear()
            }
            // The offset goes back to 0 with the cleared adapter so that the count check in
            // onScroll matches again.
            offset = 0
            swipe_refresh_list.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary
            )
            viewModel!!.loadReceipts(offset, pageSize, "transport")
        }
        viewModel?.receipts()?.observe(this, Observer<ReceiptListResponse> { receipt ->
            if (null != receipt) handleResponse(receipt)
            else showLoadError()
        })
        viewModel?.errors()?.observe(this, Observer<Any> { error -> showLoadError() })
    }

    fun showLoadError() {
        swipe_refresh_list.isRefreshing = false
        showConnectionError()
    }

    fun handleResponse(receipt: ReceiptListResponse) {
        swipe_refresh_list.isRefreshing = false
        // Any return code other than 200 is shown as a connection error.
        if (200 == receipt.returnCode) {
            hide(pbReceipt)
            hide(tvNoReceipt)
            hide(llProgress)
            val receipts = receipt.response
            if (receipts != null && !receipts.isEmpty()) {
                appendReceipts(receipts)
            } else {
                // An empty page shows the empty message only if no rows are listed yet, so an
                // empty final page keeps the earlier rows.
                if (null == adapter || adapter!!.isEmpty) {
                    show(tvNoReceipt)
                }
            }
        } else showConnectionError()
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // Fetch another page only when the last row is visible, no request is in flight, and the
        // previous page came back full. With pageSize 20, 20 rows means offset becomes 20 and rows
        // 20 to 39 are requested. A short page of 15 leaves count 15, not 20, so paging stops.
        if (adapter != null && firstVisibleItem + visibleItemCount == totalItemCount && adapter?.count == offset + pageSize && !loading) {
            offset += pageSize
            loading = true
            loadNextPage()
        }
    }

    override fun onScrollStateChanged(view: AbsListView?, i: Int) {
    }

    /**
     * Method used for manage UI in case connection error
     */
    fun showConnectionError() {
        hide(pbReceipt)
        show(tvNoReceipt)
        tvNoReceipt.setText(R.string.no_connection_try_again)
    }

    fun loadNextPage() {
        show(llProgress)
        clear(tvNoResultLM)
        hide(tvNoResultLM)
        show(pbReceiptLM)
        viewModel!!.loadReceipts(offset, pageSize, "transport")
    }

    /**
     * Loads the first page of receipts
     */
    fun loadFirstPage() {
        clear(tvNoReceipt)
        hide(tvNoReceipt)
        show(pbReceipt)
        viewModel!!.loadReceipts(offset, pageSize, "transport")
    }

    /**
     * Sets up the receipt list
     */
    fun setupList() {
        adapter = ReceiptAdapter2(requireActivity(), viewModel!!)
        lvReceipt.adapter = adapter
        adapter!!.notifyDataSetChanged()
        //Add pagination on scroll
        lvReceipt.setOnScrollListener(this)
        //Add event for ListView
        lvReceipt.onItemClickListener =
            AdapterView.OnItemClickListener { parent, v, position, id -> openReceiptDetail(position) }
    }

    fun openReceiptDetail(position: Int) {
        val receipt = adapter!!.getItem(position) as Receipt
        // The fragment may already be detached, so there is no activity to start from.
        val rd = activity ?: return
        rd.startActivity(ReceiptDetailActivity.createIntent(requireActivity(), receipt))
    }

    fun appendReceipts(newItems: List<Receipt>) {
        adapter!!.addAll(newItems)
        // Reattaching the adapter resets the list's scroll position, so it is done only for the
        // first page or a refresh, not for appended pages.
        if (!loading) {
            lvReceipt.adapter = adapter
        }
        loading = false
        adapter!!.notifyDataSetChanged()
    }
}
