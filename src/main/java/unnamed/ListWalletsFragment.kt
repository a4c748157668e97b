/*
 * Shows the credit and cash balances from the view model's walletLiveData. That value is filled
 * either from the WalletBalanceResponse extra or by loadWallets, and it is reloaded whenever a
 * NotifyEvent arrives. Each value is kept in wallets so the row taps and the deep link can open
 * the matching wallet screen. The deep link is only acted on when the first balances are shown.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.wallets.cash_wallet.CashWalletActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import com.squareup.otto.Subscribe
import javax.inject.Inject

/**
 * Lists the driver's wallets with their balances; a tap opens the credit or cash wallet. A deep
 * link "coastcabd://wallet?type=credit|cash" opens that wallet once the balances are known.
 */
class ListWalletsFragment @Inject constructor() : BaseFragment<ListWalletsViewModel>() {

    private var wallets: CashWalletData? = null
    /**
     * Set by the first showWallets, so the type in the intent opens a wallet once and not again on
     * each reload.
     */
    private var deepLinkHandled = false

    override fun getLayoutId(): Int = R.layout.list_wallets_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.wallet))
        view.findViewById<View>(R.id.viewCreditWallet).setOnClickListener { openCredit() }
        view.findViewById<View>(R.id.viewCashWallet).setOnClickListener { openCash() }
        // Null values are skipped, so the last balances stay on screen.
        viewModel!!.walletLiveData.observe(viewLifecycleOwner) { data ->
            data ?: return@observe
            wallets = data
            showWallets(data)
        }
        // A balance passed in by the caller is shown at once without a request; otherwise it is
        // fetched.
        val given = requireActivity().intent.getSerializableExtra("WalletBalanceResponse") as CashWalletData?
        if (given != null) viewModel!!.walletLiveData.value = given else viewModel!!.loadWallets()
    }

    @Subscribe
    fun onWalletChanged(event: NotifyEvent) {
        viewModel?.loadWallets()
    }

    private fun showWallets(data: CashWalletData) {
        val view = view ?: return
        val credit = data.response?.creditWallet?.creditWallet
        view.findViewById<TextView>(R.id.tvCreditBalance).text =
            if (credit != null) CurrencyFormatter.format(credit.currencyISO, credit.value) else ""
        val cash = data.response?.cashWallet?.cashWallet
        val cashRow = view.findViewById<View>(R.id.viewCashWallet)
        // With no cash wallet the cash row is hidden, and openCash does nothing.
        if (cash == null) {
            cashRow.visibility = View.GONE
        } else {
            cashRow.visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvCashBalance).text =
                CurrencyFormatter.format(cash.currencyISO, cash.availableBalance ?: 0.0)
        }
        if (!deepLinkHandled) {
            deepLinkHandled = true
            // An explicit type extra wins over the link's query parameter, and any value other
            // than credit or cash opens nothing.
            when (requireActivity().intent.getStringExtra("type") ?: requireActivity().intent.data?.getQueryParameter("type")) {
                "credit" -> openCredit()
                "cash" -> openCash()
            }
        }
    }

    private fun openCredit() {
        // Taps made before the balances arrive do nothing.
        val account = wallets?.response?.creditWallet ?: return
        startActivity(CreditWalletActivity.createIntent(requireContext(), account))
    }

    private fun openCash() {
        val data = wallets ?: return
        if (data.response?.cashWallet == null) return
        startActivity(CashWalletActivity.createIntent(requireContext(), data))
    }
}
