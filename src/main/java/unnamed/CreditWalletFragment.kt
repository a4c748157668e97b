/*
 * Shows the credit wallet balance and opens the top-up, customer top-up and history screens. The
 * balance comes from an AccountInfo in the host activity's intent under "CreditWalletBalance".
 * When that holds no credit wallet, it comes from the view model's loadWallet, whose result
 * arrives through creditWalletLiveData. Each shown AccountInfo is remembered so the two top-up
 * buttons can pass it on, and a NotifyEvent on the bus triggers a reload.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mivitra.coastcabdriver.R
import com.ralvalix.driver.ui.topup.TopupActivity
import com.ralvalix.driver.ui.topup_for_customer.TopupCustomerActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.history.TransactionHistoryActivity
import com.squareup.otto.Subscribe
import javax.inject.Inject

/**
 * The credit wallet: its balance, top-up of the driver's own balance, selling credit to a customer,
 * and the transaction history. The balance is reloaded whenever a wallet changes.
 */
class CreditWalletFragment @Inject constructor() : BaseFragment<CreditWalletViewModel>() {

    /**
     * The last AccountInfo shown. It is null until the first balance arrives, and both top-up
     * buttons do nothing while it is null.
     */
    private var account: AccountInfo? = null

    override fun getLayoutId(): Int = R.layout.credit_wallet_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.credit_wallet))
        view.findViewById<View>(R.id.tvTopUp).setOnClickListener {
            val info = account ?: return@setOnClickListener
            startActivity(TopupActivity.createIntent(requireContext(), info))
        }
        view.findViewById<View>(R.id.tvTopUpCustomer).setOnClickListener {
            val info = account ?: return@setOnClickListener
            startActivity(TopupCustomerActivity.createIntent(requireContext(), info))
        }
        view.findViewById<View>(R.id.tvTransactionHistory).setOnClickListener {
            startActivity(Intent(requireContext(), TransactionHistoryActivity::class.java))
        }
        // A null value, from a reply without a credit wallet, is skipped and keeps the balance
        // already shown.
        viewModel!!.creditWalletLiveData.observe(viewLifecycleOwner) { info ->
            info ?: return@observe
            showBalance(info)
        }
        // An intent without the extra gives null here, which falls through to loading from the
        // server.
        val given = requireActivity().intent.getSerializableExtra("CreditWalletBalance") as AccountInfo?
        if (given?.creditWallet != null) showBalance(given) else viewModel!!.loadWallet()
    }

    @Subscribe
    fun onWalletChanged(event: NotifyEvent) {
        viewModel?.loadWallet()
    }

    private fun showBalance(info: AccountInfo) {
        account = info
        // The account is stored before this check, so a reply without a credit wallet still
        // enables the top-up buttons but leaves the amount text unchanged.
        val credit = info.creditWallet ?: return
        view?.findViewById<TextView>(R.id.tvBalanceAmount)?.text =
            CurrencyFormatter.format(credit.currencyISO, credit.value)
    }
}
