/*
 * Keeps the loaded settlements in items and asks the view model for pageSize rows starting at
 * offset. Answers return through settlementHistory or errors, and both clear loading. The scroll
 * listener asks for the next page once the last row is visible, no request is in flight and the
 * last page was full. A pull to refresh empties the list and loads from offset 0, or sets
 * refreshPending and waits for the request in flight to answer first.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mivitra.coastcabdriver.R
import javax.inject.Inject

/**
 * Settlement history of the currency the activity was opened with, loaded a page at a time as
 * the list reaches its end; pull to refresh starts over.
 */
class ReportSettlementFragment @Inject constructor() : BaseFragment<ReportSettlementViewModel>() {

    /**
     * Rows asked per request; a page shorter than this is taken as the last one.
     */
    private val pageSize = 20
    private var offset = 0
    /**
     * True from a request until its answer or error, so scrolling sends only one request at a
     * time.
     */
    private var loading = false
    /**
     * False after a short page, which stops scroll loads; the next answer sets it again.
     */
    private var lastPageFull = true
    private var refreshPending = false
    private val items = ArrayList<SettlementHistoryResponse.Settlement>()

    /**
     * Currency ISO from the activity's "Currency" extra, empty when missing; it is used both in
     * the request and to format amounts.
     */
    private val currency: String
        get() = activity?.intent?.getStringExtra("Currency") ?: ""

    override fun getLayoutId() = R.layout.report_settlement_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.rvSettlement)
        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.swipeSettlement)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = SettlementAdapter()
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = recyclerView.layoutManager as LinearLayoutManager
                // Example: with 20 items, the condition holds once position 19 is visible; offset
                // becomes 20 and rows from 20 on are requested.
                if (!loading && lastPageFull && manager.findLastVisibleItemPosition() >= items.size - 1) {
                    offset = items.size
                    load()
                }
            }
        })
        swipe.setOnRefreshListener {
            // A pull while a page loads starts over once that page's answer is in, so no late
            // answer lands in the list that starts over.
            if (loading) refreshPending = true else startOver(list)
        }
        viewModel?.settlementHistory?.observe(viewLifecycleOwner) { result ->
            loading = false
            // A pull that arrived during this request drops this answer and starts over.
            if (refreshPending) return@observe startOver(list)
            swipe.isRefreshing = false
            ViewUtils.hide(view.findViewById(R.id.pbSettlement))
            // A null result or any return code other than 200 counts as a connection failure,
            // while a 200 with no rows counts as an empty page.
            val page = if (result?.returnCode == 200) result.response.orEmpty() else null
            if (page == null) {
                showMessage(R.string.no_connection_try_again)
                return@observe
            }
            // Example: with pageSize 20, a page of 7 rows sets lastPageFull to false, so scrolling
            // asks for no more.
            lastPageFull = page.size == pageSize
            items.addAll(page)
            list.adapter?.notifyDataSetChanged()
            // The no-settlement message shows only when nothing at all has been loaded.
            if (items.isEmpty()) showMessage(R.string.no_settlement) else ViewUtils.hide(view.findViewById(R.id.tvNoSettlement))
        }
        viewModel?.errors?.observe(viewLifecycleOwner) {
            loading = false
            if (refreshPending) return@observe startOver(list)
            swipe.isRefreshing = false
            ViewUtils.hide(view.findViewById(R.id.pbSettlement))
            // Rows already shown stay in the list after a failed page.
            showMessage(R.string.no_connection_try_again)
        }
        ViewUtils.show(view.findViewById(R.id.pbSettlement))
        load()
    }

    /**
     * Items must be cleared before loading, because answers are appended: otherwise the new first
     * page would follow the old rows.
     */
    private fun startOver(list: RecyclerView) {
        refreshPending = false
        items.clear()
        list.adapter?.notifyDataSetChanged()
        offset = 0
        load()
    }

    /**
     * Marks the request as in flight before handing it to the view model, which answers only
     * through the LiveData observed above.
     */
    private fun load() {
        loading = true
        viewModel?.loadSettlementHistory(currency, offset, pageSize)
    }

    private fun showMessage(text: Int) {
        val message = view?.findViewById<TextView>(R.id.tvNoSettlement) ?: return
        message.setText(text)
        ViewUtils.show(message)
    }

    private inner class SettlementAdapter : RecyclerView.Adapter<SettlementAdapter.Holder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.settlement_history_item, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            val date = item.settledDate
            holder.date.text = if (date.isNullOrEmpty()) "" else DateUtils.format(date, viewModel?.is24HourFormat == true)
            // Every amount is formatted in the screen's currency, not in a currency of its own.
            holder.amount.text = CurrencyFormatter.format(currency, item.amount)
            holder.note.text = item.note ?: ""
        }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val date: TextView = view.findViewById(R.id.tvSettlementDate)
            val amount: TextView = view.findViewById(R.id.tvSettlementAmount)
            val note: TextView = view.findViewById(R.id.tvSettlementNote)
        }
    }
}
