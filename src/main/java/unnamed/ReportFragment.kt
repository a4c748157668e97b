/*
 * Shows today's earnings on the report tab and opens the detailed report screens. onViewCreated
 * wires the buttons and calls reload, which observes the main view model's earning data and keeps
 * the latest answer in earning. The buttons and showReport build their intents from that kept
 * answer, taking the currency ISO from it or, failing that, from the view model's current
 * currency.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.history.HistoryActivity
import com.ralvalix.driver.ui.main.reports.home.earningdetail.EarningActivity
import com.ralvalix.driver.ui.main.reports.report_booking_detail.ReportBookingDetailActivity
import com.ralvalix.driver.ui.main.reports.settlement.ReportSettlementActivity

/**
 * The main screen's report tab: today's earnings and the way into the earning, settlement and
 * booking reports and the trip history (receipts).
 */
class ReportFragment : BaseFragment<MainViewModel>() {

    /**
     * Latest earning answer; while it is null the earning report does not open.
     */
    private var earning: EarningResponse? = null

    override fun getLayoutId(): Int = R.layout.report_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewUtils.onClick(view.findViewById(R.id.btnEarning)) { openEarning() }
        ViewUtils.onClick(view.findViewById(R.id.btnSettlement)) {
            // The settlement report needs a currency: with neither an earning answer nor a current
            // currency the tap does nothing, whereas the booking report opens even with a null
            // currency.
            val iso = currencyIso() ?: return@onClick
            startActivity(ReportSettlementActivity.createIntent(requireContext(), iso))
        }
        ViewUtils.onClick(view.findViewById(R.id.btnBookingDetail)) {
            startActivity(ReportBookingDetailActivity.createIntent(requireContext(), currencyIso()))
        }
        ViewUtils.onClick(view.findViewById(R.id.btnHistory)) { startActivity(HistoryActivity.createIntent(requireContext())) }
        reload(null)
    }

    /**
     * The currency of today's earning answer wins over the view model's current currency.
     */
    private fun currencyIso(): String? = earning?.currencyISO ?: viewModel?.getCurrentCurrency()?.iso

    /** Reads today's earnings again; [range] is not used by this tab. */
    fun reload(range: String?) {
        // Nothing is observed without a view model or a view, since the observer is bound to the
        // view's lifecycle owner.
        val vm = viewModel ?: return
        if (view == null) return
        vm.getEarning().observe(viewLifecycleOwner) { response ->
            earning = response
            view?.findViewById<TextView>(R.id.tvTodayEarning)?.text =
                response?.let { CurrencyFormatter.format(it.currencyISO, it.totalEarning) } ?: ""
            view?.findViewById<TextView>(R.id.tvTodayTrips)?.text = response?.trips?.toString() ?: ""
        }
    }

    /** Opens the report a shortcut or notification asked for ("earning", "settlement", "booking", "history"). */
    fun showReport(report: String?) {
        // Any other value, or null, opens nothing.
        when (report) {
            "earning" -> openEarning()
            "settlement" -> currencyIso()?.let { startActivity(ReportSettlementActivity.createIntent(requireContext(), it)) }
            "booking" -> startActivity(ReportBookingDetailActivity.createIntent(requireContext(), currencyIso()))
            "history" -> startActivity(HistoryActivity.createIntent(requireContext()))
        }
    }

    private fun openEarning() {
        val e = earning ?: return
        // The trip count and amounts travel to the earning screen as text, with today's label as
        // its period.
        val report = EarningsReport(
            totalRides = e.trips.toString(),
            grossEarning = e.grossEarning.toString(),
            totalEarning = e.totalEarning.toString()
        )
        startActivity(EarningActivity.createIntent(requireContext(), report, getString(R.string.today), e.currencyISO ?: ""))
    }
}
