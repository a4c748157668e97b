/*
 * Shows a paged, filterable list of wallet transactions in a RecyclerView. Pages are requested
 * through the view model's loadTransactions, and results come back through the
 * getTransactionHistory LiveData, whose observer appends them to one list that the adapter shares.
 * Scrolling to the end asks for the next page. Pull-to-refresh and the filter dialog reset the
 * offset and clear the list before fetching again. The loading flag blocks a second page request
 * until the observer receives the pending page.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.ui.TextView
import javax.inject.Inject

class CashWalletHistoryFragment @Inject constructor() : BaseFragment<TransactionViewModel>() {

    private var showDetails = false
    /**
     * Start index of the most recently requested page; it moves only in steps of pageSize.
     */
    private var offset = 0
    /**
     * Set when the scroll listener asks for another page, and cleared by the observer when a
     * non-null result arrives.
     */
    private var loading = false
    private var filterDialog: AlertDialog? = null
    /**
     * The adapter holds this same list instance, so every change must be followed by
     * notifyDataSetChanged to stay in sync.
     */
    private val transactions: MutableList<TransactionHistoryResponse.TransactionItem> = ArrayList()
    private val pageSize = 20
    /**
     * Remembered so that pull-to-refresh and paging reuse the filter chosen last.
     */
    private var filterType = "all"

    override fun getLayoutId(): Int = R.layout.cash_wallet_history_frag

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_filter, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionFilter) {
            showFilterDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this call the fragment's options menu callbacks, and with them the filter
        // action, are not invoked.
        setHasOptionsMenu(true)
        showDetails = getViewModel()?.getShowTransactionDetails() ?: false

        // The adapter must exist before the first result arrives, and showDetails is read first
        // because the adapter receives it only at construction.
        setupRecyclerView()
        fetchTransactions("all")

        // Observe new data
        getViewModel()!!.getTransactionHistory().observe(viewLifecycleOwner, Observer { res ->
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeTransactionHistory).isRefreshing = false
            ViewUtils.hide(requireView().findViewById(ViewIds.llProgress))
            ViewUtils.hide(requireView().findViewById(ViewIds.tvNoTransaction))
            if (res != null) {
                // Results are appended, not replaced, so every path that starts over clears the
                // list beforehand; a response with a null list throws here.
                transactions.addAll(res.list!!)
                requireView().findViewById<RecyclerView>(ViewIds.rvTransactionHistory)?.adapter?.notifyDataSetChanged()
                loading = false
                if (transactions.size <= 0) {
                    ViewUtils.show(requireView().findViewById(ViewIds.tvNoTransaction))
                }
            } else {
                ViewUtils.hide(requireView().findViewById(ViewIds.llProgress))
                // A failed load shows the no-connection text only when nothing is listed yet; rows
                // already shown stay visible.
                if (transactions.size <= 0) {
                    ViewUtils.show(requireView().findViewById(ViewIds.tvNoTransaction))
                    requireView().findViewById<TextView>(ViewIds.tvNoTransaction).setText(R.string.no_connection_try_again)
                }
            }
        })

        // Pull to refresh
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeTransactionHistory)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    ViewUtils.hide(requireView().findViewById(ViewIds.llProgress))
                    ViewUtils.hide(requireView().findViewById(ViewIds.tvNoTransaction))
                    // Resetting the offset and clearing the list makes the refresh reload the
                    // first page of the current filter.
                    offset = 0
                    transactions.clear()
                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeTransactionHistory)
                        .setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
                    fetchTransactions(filterType)
                }
            })
    }

    private fun fetchTransactions(type: String) {
        filterType = type
        // The view model always receives a one-element filter list holding the chosen type.
        val filters = ArrayList<String>().apply { add(type) }
        getViewModel()!!.loadTransactions(offset, pageSize, filters)
    }

    private fun reloadCurrentFilter() {
        ViewUtils.show(requireView().findViewById(ViewIds.llProgress))
        ViewUtils.hide(requireView().findViewById(ViewIds.tvNoResultLM))
        fetchTransactions(filterType)
    }

    private fun setupRecyclerView() {
        val rv = requireView().findViewById<RecyclerView>(ViewIds.rvTransactionHistory)
        rv.adapter =TransactionAdapter(
                transactions,
                showDetails
        )
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (transactions.isEmpty()) return
                val visibleItem: Int = recyclerView.layoutManager?.childCount ?: 0
                val totalItem: Int? = recyclerView.layoutManager?.itemCount
                val firstVisible: Int = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                // The end is reached when the visible rows plus the first visible position equal
                // the item count, e.g. 8 visible from position 12 out of 20 items.
                if (!loading && (totalItem == visibleItem + firstVisible)) {
                    val currentTotalCount = recyclerView.adapter?.itemCount
                    val expectedCount = offset + pageSize
                    if (currentTotalCount != null) {
                        // Another page is fetched only if the last page came back full. With
                        // offset 0 and 20 items loaded, offset becomes 20; if that page returns 13
                        // items, the count is 33, not 40, so paging stops.
                        if (currentTotalCount == expectedCount) {
                            offset += pageSize
                            loading = true
                            reloadCurrentFilter()
                        }
                    }
                }
            }
        })
    }

    /**
     * Resets paging state so that the new filter starts from its first page, and clears loading so
     * that scrolling can page again afterward.
     */
    private fun applyFilter(type: String) {
        offset = 0
        transactions.clear()
        loading = false
        fetchTransactions(type)
        filterDialog?.dismiss()
    }

    @SuppressLint("InflateParams")
    private fun showFilterDialog() {
        // The builder is null when the fragment has no activity, and then no dialog is created or
        // shown.
        val builder = activity?.let { ViewUtils.createDialogBuilder(it) }
        val view = layoutInflater.inflate(R.layout.history_type_filter_dialog, null, false)
        val all = view.findViewById<Button>(R.id.btnAll)
        val transfer = view.findViewById<Button>(R.id.btnTransferToBank)
        val voucher = view.findViewById<Button>(R.id.btnTransferToCredit)
        val earning = view.findViewById<Button>(R.id.btnNetEarning)
        val referral = view.findViewById<Button>(R.id.btnReferral)
        val giftCard = view.findViewById<Button>(R.id.btnTipAfterRide)
        val creditOut = view.findViewById<Button>(R.id.btnPayout)
        val updatedBalance = view.findViewById<Button>(R.id.btnUpdateBalance)
        val itemValue = view.findViewById<Button>(R.id.btnItemValue)
        val cancel = view.findViewById<Button>(R.id.btnCancel)

        builder?.setView(view)
        filterDialog = builder?.create()
        // Only the Cancel button or a filter choice closes the dialog, since touches outside it
        // are ignored.
        filterDialog?.setCanceledOnTouchOutside(false)

        // Each button passes a fixed filter key to the view model, and "all" matches the key used
        // for the first load.
        ViewUtils.setOnClick(all) { applyFilter("all") }
        ViewUtils.setOnClick(transfer) { applyFilter("bankAccount") }
        ViewUtils.setOnClick(voucher) { applyFilter("creditWallet") }
        ViewUtils.setOnClick(earning) { applyFilter("netEarning") }
        ViewUtils.setOnClick(referral) { applyFilter("referralEarning") }
        ViewUtils.setOnClick(giftCard) { applyFilter("tipAfterCompleted") }
        ViewUtils.setOnClick(creditOut) { applyFilter("payout") }
        ViewUtils.setOnClick(updatedBalance) { applyFilter("updatedBalance") }
        ViewUtils.setOnClick(itemValue) { applyFilter("itemValue") }
        ViewUtils.setOnClick(cancel) { filterDialog?.dismiss() }

        filterDialog?.show()
    }
}
