/*
 * Shows a paged list of transactions: the view model loads pageSize rows starting at offset, and
 * its LiveData results are appended to the transactions list that the adapter holds by reference.
 * offset and isLoading are shared by the scroll listener, the result and error observers and
 * pull-to-refresh; the listener advances offset before requesting a page and the error observer
 * rolls it back. showDetails is read before setupRecyclerView because the adapter takes it when
 * built.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivitra.coastcabdriver.R
import kotlinx.android.synthetic.main.transaction_history_frag.*
import javax.inject.Inject

class TransactionHistoryFragment @Inject constructor() :
    BaseFragment<TransactionHistoryViewModel>() {

    private var showDetails: Boolean = false
    private var isLoading: Boolean = false
    private var offset = 0
    private val transactions = arrayListOf<Transaction>()
    private val pageSize = 20

    override fun getLayoutId(): Int = R.layout.transaction_history_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHeader(header)
        setHasOptionsMenu(true)

        showDetails = getViewModel()?.shouldShowDetails() == true

        setupRecyclerView()
        loadInitialPage()

        getViewModel()?.getTransactions()?.observe(viewLifecycleOwner, Observer { trips ->
            swipeTransactionHistory.isRefreshing = false
            pbTransaction.hide()
            llProgress.hide()

            // Only a non-empty page clears isLoading; an empty result shows the empty message just
            // when no rows are loaded at all.
            if (!trips.isNullOrEmpty()) {
                transactions.addAll(trips)
                val adapter = rvTransactionHistory?.adapter
                adapter?.notifyDataSetChanged()
                isLoading = false
            } else if (transactions.size <= 0) {
                tvNoTransaction.show()
            }
        })

        getViewModel()?.getError()?.observe(viewLifecycleOwner, Observer<Any> {
            swipeTransactionHistory.isRefreshing = false
            llProgress.hide()
            pbTransaction.hide()
            // A failed load-more gives back the offset the scroll listener advanced, e.g. 20 back
            // to 0, so the next scroll to the end asks for the same page again.
            if (isLoading) {
                isLoading = false
                offset -= pageSize
            }
            // Rows already shown stay after a later page fails; the connection message appears
            // only when the list is empty.
            if (transactions.size <= 0) {
                tvNoTransaction.show()
                tvNoTransaction.setText(R.string.no_connection_try_again)
            }

        })

        // Pull to refresh restarts from the first page
        swipeTransactionHistory.setOnRefreshListener {
            llProgress.hide()
            tvNoTransaction.hide()
            // The shared list is cleared and the adapter notified before the new request, so no
            // stale rows show while it runs.
            offset = 0
            isLoading = false
            transactions.clear()
            rvTransactionHistory?.adapter?.notifyDataSetChanged()
            swipeTransactionHistory.setColorSchemeResources(
                R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary)
            getViewModel()!!.loadTransactions(offset, pageSize)
        }
    }

    private fun loadInitialPage() {
        pbTransaction.show()
        getViewModel()?.loadTransactions(offset = offset, limit = pageSize)
    }


    private fun loadMoreWithProgress() {
        llProgress.show()
        tvNoResultLM.hide()
        getViewModel()?.loadTransactions(offset = offset, limit = pageSize)
    }

    private fun setupRecyclerView() {
        rvTransactionHistory.apply {
            // The adapter gets the same transactions list the observers fill; its callback shows a
            // toast with the value the adapter passes.
            adapter = TransactionHistoryAdapter(transactions, showDetails, {
                activity?.let { a ->
                    a.showToast(it)
                }
            })
            layoutManager = LinearLayoutManager(context)

            // Requests the next page once the last item is visible and the current page was full
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (isAdded) {
                        if (recyclerView.adapter?.itemCount == 0) { }
                        else {
                            val visibleItemCount = (recyclerView.layoutManager as LinearLayoutManager).childCount
                            val totalItemCount = (recyclerView.layoutManager as LinearLayoutManager).itemCount
                            val pastVisibleItems = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

                            if (!isLoading) {
                                // The last row is on screen when the first visible position plus
                                // the visible count reaches the total, e.g. 12 + 8 = 20.
                                if (totalItemCount == pastVisibleItems + visibleItemCount) {
                                    // A full last page means more may exist: with offset 0 and 20
                                    // rows, offset becomes 20 and rows 20 to 39 are requested,
                                    // while 15 rows stop paging. isLoading is set before the
                                    // request so later scroll events don't ask for the page twice.
                                    if (recyclerView.adapter?.itemCount == (offset + pageSize)) {
                                        offset += pageSize
                                        isLoading = true
                                        loadMoreWithProgress()
                                    }
                                }
                            }
                        }
                    }
                }
            })
        }
    }
}
