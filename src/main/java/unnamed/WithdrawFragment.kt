/*
 * Lets the user move money out of a cash wallet to either a bank account or a credit wallet, using
 * the injected wallet data. onViewCreated reads the balance, currency and bank account, shows or
 * hides the two destination rows, sets up the bottom sheet and attaches listeners. Choosing a
 * destination sets withdrawType, selectedMethod and minAmount, and validateAmount reads them to
 * enable the confirm button. Confirm calls viewModel.withdraw, and the observed withdrawResult is
 * handled in onWithdrawResult. setupAccountSheet must run before onBackPressed is useful, because
 * it fills accountSheet.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.ui.banking_info.BankingInfoActivity
import com.mivitra.coastcabdriver.R
import kotlinx.android.synthetic.main.withdraw_frag.*
import javax.inject.Inject

class WithdrawFragment @Inject constructor() : BaseFragment<WithdrawViewModel>() {

    /**
     * When this is null, onViewCreated returns before any listener or observer is attached.
     */
    @JvmField
    @Inject
    var walletInfo: CashWalletData? = null

    var accountSheet: BottomSheetBehavior<*>? = null
    var withdrawType = 0                  // 1 = bank, 2 = credit wallet
    var creditWallet: AccountInfo? = null
    var cashWallet: CashWallet? = null

    /**
     * Stays 0.0 until a destination is picked. A destination with no configured minimum sets it
     * back to 0.0.
     */
    var minAmount = 0.0
    /**
     * Set only by showBankAccount; selectBankOption accepts the bank as a destination only while
     * this is true.
     */
    var bankVerified = false
    /**
     * Sent to withdraw and posted with the success event; it stays "" until a destination is
     * chosen.
     */
    var selectedMethod = ""
    var currencyCode = ""
    /**
     * Starts at Double.MAX_VALUE, so no upper limit applies until the wallet's balance replaces
     * it.
     */
    var availableBalance: Double? = Double.MAX_VALUE
    /**
     * minCredit and minBank hold the formatted minimums for the hint and the minimum errors; each
     * stays "" until its option is picked with a configured minimum.
     */
    var minCredit = ""
    var minBank = ""

    override fun getLayoutId(): Int = R.layout.withdraw_frag

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setTitle(getString(R.string.transfer_account))

        // If any of walletInfo, creditWallet or cashWallet is missing, setup stops here.
        val data = walletInfo ?: return
        creditWallet = data.response!!.creditWallet ?: return
        cashWallet   = data.response!!.cashWallet   ?: return

        currencyCode     = cashWallet!!.cashWallet?.currencyISO!!
        availableBalance = cashWallet!!.cashWallet?.availableBalance

        showBankAccount(data.response!!.bankAccount)

        // Show/hide destination rows based on config
        val enableBank   = cashWallet!!.bankTransfer!!.enableWithdrawToBank!!
        val enableCredit = cashWallet!!.creditTransfer!!.enableWithdrawToCredit!!

        ctlBanking.also {
            if (enableBank) it.visible() else it.gone()
        }
        ctlCreditWallet.also {
            if (enableCredit) it.visible() else it.gone()
        }

        setupAccountSheet()

        // The button stays disabled until validateAmount accepts an amount with a chosen
        // destination.
        btnConfirm.isEnabled = false

        // Re-validate the amount on every text change
        edtAmount.onTextChanged {
            validateAmount()
        }

        btnConfirm.onClick {
            val txt = edtAmount.text.toString()
            viewModel!!.withdraw(txt.toDouble(), currencyCode, selectedMethod)
        }

        ctlBanking.onClick {
            selectBankOption()
        }

        ctlCreditWallet.onClick {
            selectCreditOption()
        }

        // The credit wallet's balance is shown in that wallet's own currency.
        tvCreditAmount.text = CurrencyFormatter.format(
            creditWallet!!.creditWallet!!.currencyISO,
            creditWallet!!.creditWallet!!.value
        )
        viewModel!!.withdrawResult.observe(viewLifecycleOwner) { result ->
            onWithdrawResult(result)
        }
    }

    fun onWithdrawResult(result: WithdrawResult?) {
        // A null result is ignored.
        result ?: return

        // On success the event carries selectedMethod, so receivers learn which destination was
        // used, and the host activity then closes.
        if (result.returnCode == 200) {
            // Success
            getBus().post(NotifyEvent(true, selectedMethod))
            requireActivity().finish()

        } else {
            // All error codes: show message and stay on screen
            when (result.returnCode) {
                485 -> requireActivity().showError(R.string.error_has_pending, false)
                484 -> requireActivity().showError(R.string.error_bank_not_active, false)
                // Codes 487 and 486 insert minCredit and minBank, which are filled only after that
                // option was selected.
                487 -> requireActivity().showErrorMessage(getString(R.string.error_transfer_min, minCredit), false)
                486 -> requireActivity().showErrorMessage(getString(R.string.error_withdraw_min, minBank), false)
                488 -> requireActivity().showError(R.string.error_withdraw_max, false)
                489 -> {
                    // Codes 489 and 490 format maxPerDay in the same way and differ only in their
                    // message resource.
                    val info = result.response!!
                    val amount = CurrencyFormatter.format(info.currencyISO, info.maxPerDay!!)
                    requireActivity().showErrorMessage(getString(R.string.error_withdraw_max_per_day, amount), false)
                }
                490 -> {
                    val info = result.response!!
                    val amount = CurrencyFormatter.format(info.currencyISO, info.maxPerDay!!)
                    requireActivity().showErrorMessage(getString(R.string.error_transfer_max_per_day, amount), false)
                }
                else -> requireActivity().showError(ErrorMessages.messageFor(result.returnCode), false)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 102 matches the startActivityForResult call in selectBankOption.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK && data != null) {
            val account = CashWalletData.BankAccount().apply {
                isVerified  = data.getBooleanExtra("isBankVerified", false)
                accountName = data.getStringExtra("accName")
                bankNumber  = data.getStringExtra("accNumber")
            }
            // Storing the new account lets a later selectBankOption see its accountName, and
            // showBankAccount refreshes bankVerified.
            walletInfo!!.response!!.bankAccount = account
            showBankAccount(account)
            getBus().post(NotifyEvent(true))
        }
    }

    fun validateAmount() {
        val txt  = edtAmount.text.toString()
        val valid = txt.isNotEmpty() &&
                txt != "." &&
                withdrawType != 0 &&
                txt.toDouble() >= minAmount &&
                txt.toDouble() <= availableBalance!!
        btnConfirm.isEnabled = valid
    }

    fun showBankAccount(account: CashWalletData.BankAccount?) {
        // A null account counts as unverified.
        bankVerified = account?.isVerified ?: false
        if (account != null) {
            val number = account.bankNumber
            val name   = account.accountName
            if (!name.isNullOrEmpty()) {
                tvBankAcc.text = account.accountName
            }
            tvBankNum.visible()
            if (!number.isNullOrEmpty()) {
                // Numbers longer than four characters are masked, so "12345678" shows as " *5678",
                // while "123" is shown as it is.
                if (number.length <= 4) {
                    tvBankNum.text = number
                } else {
                    val lastFour = number.substring(number.length - 4)
                    tvBankNum.text = " *$lastFour"
                }
            } else {
                tvBankNum.gone()
            }
        } else {
            tvBankNum.gone()
        }
    }

    fun selectBankOption() {
        // An unverified bank either triggers an offer to set one up or shows the not-active error.
        if (bankVerified) {
            withdrawType   = 1
            selectedMethod = "bankAccount"
            // This collapses the open sheet and restores the default title.
            onBackPressed()
            imvToWallet.setImageResource(R.drawable.ic_banking)
            tvCreditWallet.text = getString(R.string.bank_acc)
            // The minimum is reset so that a credit minimum does not carry over when no bank
            // minimum is configured.
            minAmount = 0.0
            val minBankTransfer = cashWallet!!.bankTransfer?.minimum
            if (minBankTransfer != null) {
                minBank   = CurrencyFormatter.format(minBankTransfer.currencyISO, minBankTransfer.value)
                minAmount = minBankTransfer.value
            }
            edtAmount.hint = getString(R.string.amount_min_x, minBank)
            validateAmount()
        } else {
            val bankingSetting = viewModel!!.bankingSetting
            val bankAccount    = walletInfo!!.response!!.bankAccount
            // The dialog appears only when the banking setting allows edits and no account name is
            // on file; its positive action opens BankingInfoActivity with code 102.
            if (bankingSetting?.allowDrvUpdateBanking == true &&
                bankAccount?.accountName.isNullOrEmpty()
            ) {
                val activity = this.activity ?: return
                activity.showConfirmDialog(
                    R.string.confirm_active_bank_account,
                    ConfirmDialogConfig(
                        positiveText = R.string.active_now,
                        negativeText = R.string.cancel
                    )
                ) {
                    startActivityForResult(Intent(context, BankingInfoActivity::class.java), 102)
                }
            } else {
                this.activity?.let { it.showError(R.string.error_bank_not_active, false) }
            }
        }
    }

    fun selectCreditOption() {
        // Unlike the bank option, the credit wallet needs no verification.
        withdrawType   = 2
        selectedMethod = "creditWallet"
        onBackPressed()
        imvToWallet.setImageResource(R.drawable.ic_to_wallet)
        tvCreditWallet.text = getString(R.string.credit_wallet)
        // The minimum is reset for the same reason as in selectBankOption.
        minAmount = 0.0
        val minCreditTransfer = cashWallet!!.creditTransfer?.minimum
        if (minCreditTransfer != null) {
            minCredit = CurrencyFormatter.format(minCreditTransfer.currencyISO, minCreditTransfer.value)
            minAmount = minCreditTransfer.value
        }
        edtAmount.hint = getString(R.string.amount_min_x, minCredit)
        validateAmount()
    }

    fun setupAccountSheet() {
        // The behavior is kept in accountSheet so onBackPressed can read and change its state.
        val bottomSheetBehavior = BottomSheetBehavior.from(ctlAccount)
        accountSheet = bottomSheetBehavior

        // Open/close button
        imvToWallet.onClick {
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                setTitle(getString(R.string.transfer_account))
            } else {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                setTitle(getString(R.string.select_account))
                // The tick marks follow withdrawType, and neither is shown before a destination is
                // chosen.
                when (withdrawType) {
                    1 -> {
                        imvTickBanking.visible()
                        imvTickCreditWallet.gone()
                    }
                    2 -> {
                        imvTickBanking.gone()
                        imvTickCreditWallet.visible()
                    }
                    else -> {
                        imvTickBanking.gone()
                        imvTickCreditWallet.gone()
                    }
                }
            }
            refreshView()
        }

        // Collapsing the sheet restores the default title; errors are ignored
        bottomSheetBehavior.onStateChanged { newState ->
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                try { onBackPressed() } catch (e: Throwable) {}
            }
        }
    }

    /**
     * Returns true only when it consumed the press by collapsing an expanded sheet; otherwise it
     * posts NotifyEvent and returns false.
     */
    override fun onBackPressed(): Boolean {
        val isExpanded = accountSheet?.state == BottomSheetBehavior.STATE_EXPANDED
        if (isExpanded) {
            accountSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            getBus().post(NotifyEvent(true))
        }
        setTitle(getString(R.string.transfer_account))
        return isExpanded
    }


}
