/*
 * Lets the user send wallet credit to a customer found by phone number. The view model's viewMode
 * switches the screen between the customer form (2) and a country-picker list (1). Confirm looks
 * the customer up by phone number, the customer observer asks for confirmation, and transferResult
 * reports the outcome. The selected country drives the dial-code label, the flag, the phone input
 * filter and the format watcher. The amount is capped by a maximum derived from the wallet, hold
 * and credit balances for the account's currency.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import com.mivitra.coastcabdriver.R
import kotlinx.android.synthetic.main.top_up_customer_frag.*
import javax.inject.Inject

class TopUpCustomerFragment @Inject constructor() : BaseFragment<TopUpCustomerViewModel>() {

    @Inject
    @JvmField
    var accountInfo: AccountInfo? = null

    private var selectedCountry: Country? = null
    private var isPickingCountry = false
    private var currencyIso: String? = null
    private var maxAmount: Double? = null

    private lateinit var countryAdapter: CountryListAdapter
    private lateinit var phoneFormatWatcher: PhoneFormatWatcher

    override fun getLayoutId(): Int = R.layout.top_up_customer_frag

    /**
     * Returns true only when the back press just closes the country picker; otherwise it finishes
     * the host activity and returns false.
     */
    override fun handleBackPressed(): Boolean {
        // While the country list is shown, go back to the customer form
        return if (viewModel!!.viewMode.value == 1) {
            viewModel!!.hideCountryPicker()
            true
        } else {
            requireActivity().finish()
            false
        }
    }

    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers, the amount hint and all input wiring are set up only when accountInfo was
        // injected; without it the screen stays inert.
        accountInfo?.let {
            currencyIso = it.creditWallet?.currencyISO
            initObservers()
        }
    }

    private fun initObservers() {
        val model = viewModel!!

        // This observer and applySelectedCountry use countryAdapter and phoneFormatWatcher, which
        // are only assigned further down in this method.
        model.countries.observe(viewLifecycleOwner, { countries ->
            countryAdapter.clear()
            countryAdapter.addAll(countries)
            countryAdapter.notifyDataSetChanged()
        })

        model.countrySelected.observe(viewLifecycleOwner, { country ->
            applySelectedCountry(country)
        })

        model.defaultCountry.observe(viewLifecycleOwner, { country ->
            country?.let { applySelectedCountry(it) }
        })

        // Toggle between the customer form and the country-picker panel
        model.viewMode.observe(viewLifecycleOwner, { viewMode ->
            when (viewMode!!) {
                // Any viewMode other than 1 or 2 leaves the panels as they are.
                1 -> {
                    setToolbarTitle(getString(R.string.register_select_a_country_region))
                    prepareSearch()
                    showKeyboard(search_src_text)
                    countryView.visible()
                    viewMain.gone()
                }
                2 -> {
                    setToolbarTitle(getString(R.string.topup_for_customer))
                    hideKeyboard()
                    viewMain.visible()
                    countryView.gone()
                }
            }
        })

        // Customer lookup response
        model.customer.observe(viewLifecycleOwner, { customer ->
            customer ?: return@observe
            // The amount is rounded for the wallet currency for display only; the unrounded parsed
            // value is what gets transferred once the dialog is confirmed.
            val formattedAmount = NumberUtils.roundNumber(currencyIso, edtAmount.text.toString().toDouble())
            // PhoneFormat is built the same way as in the confirm click: ISO code, raw digits,
            // dial code joined to the digits, and the dial code as shown.
            val phoneFormat = PhoneFormat(
                selectedCountry?.mCountryISO,
                edtPhoneNumber.text.toString(),
                selectedCountry?.mCountryCodeStr + edtPhoneNumber.text,
                tvCountryCode.text.toString()
            )
            val message = getString(R.string.msg_transfer_customer, formattedAmount, customer.fullName ?: "", phoneFormat.full ?: "")
            requireActivity().showConfirmDialog(message) {
                model.transfer(
                    customer._id ?: "",
                    edtAmount.text.toString().toDouble(),
                    currencyIso ?: "",
                    edtNote.text.toString().trim()
                )
            }
        })

        // Transfer response
        model.transferResult.observe(viewLifecycleOwner, { response ->
            if (response.returnCode == 200) {
                // A return code of 200 shows the success message, posts a NotifyEvent and closes
                // the activity; any other code is mapped to a message through ErrorMessages.
                activity?.let {
                    val amount = NumberUtils.roundNumber(currencyIso ?: "", edtAmount.text.toString().toDouble())
                    it.showSuccess(getString(R.string.msg_transfer_success, amount), true)
                }
                eventBus.post(NotifyEvent(true, "notify"))
                activity?.finish()
            } else {
                activity?.showError(ErrorMessages.getMessage(response.returnCode), true)
            }
        })

        // Error messages
        model.errorMessage.observe(viewLifecycleOwner, { messageId ->
            messageId ?: return@observe
            activity?.showMessage(messageId)
        })

        updateAmountHint()
        setupSearch()
        setupFlagClicks()

        // Each formatted change of the phone number re-evaluates the confirm button.
        phoneFormatWatcher = PhoneFormatWatcher { refreshConfirmButton() }

        edtAmount.addTextListener { refreshConfirmButton() }
        edtPhoneNumber.addTextListener { refreshConfirmButton() }
        edtPhoneNumber.addTextChangedListener(phoneFormatWatcher)

        countryAdapter = CountryListAdapter(requireActivity())
        lvCountry.adapter = countryAdapter

        refreshConfirmButton()

        btnConfirm.onClick {
            val phoneFormat = PhoneFormat(
                selectedCountry?.mCountryISO,
                edtPhoneNumber.text.toString(),
                selectedCountry?.mCountryCodeStr + edtPhoneNumber.text,
                tvCountryCode.text.toString()
            )
            viewModel!!.findCustomer(phoneFormat)
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private fun applySelectedCountry(country: Country) {
        selectedCountry = country
        tvCountryCode?.text = country.mCountryCodeStr
        imvFlag?.setImageResource(country.getResId(requireContext()))

        // Sync the phone-format watcher with the new dial code
        phoneFormatWatcher.setCountryCode(country.mCountryCodeStr)
        // The filter array is replaced with a single filter for this country, so any filters set
        // earlier on the field are dropped.
        edtPhoneNumber?.filters = arrayOf(CountryPhoneFilter(country))
        // Re-apply existing digits through the updated filter so formatting is consistent
        val raw = edtPhoneNumber.text.toString()
        if (raw.isNotEmpty()) {
            edtPhoneNumber.setText(raw)
            // setText leaves the cursor at the start, so it is moved back to the end of the
            // digits.
            edtPhoneNumber.setSelection(edtPhoneNumber.text!!.length)
        }
        // Keep the country list scrolled to the selected item
        lvCountry?.setSelection(country.mNum)
    }

    private fun setupSearch() {
        search_src_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke sends the query to searchCountry, and the clear button shows
                // only while the query is non-empty.
                search_close_btn.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                viewModel!!.searchCountry(s.toString())
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        // Clearing the text fires onTextChanged with an empty query, which hides the button and
        // searches again with "".
        search_close_btn.onClick { search_src_text.setText(null as CharSequence?) }

        // The position refers to the list as currently filtered, so the item is read from the list
        // rather than by index into a fixed list. The search is cleared after selecting.
        lvCountry.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            isPickingCountry = true
            selectedCountry = lvCountry.getItemAtPosition(position) as Country
            lvCountry.setSelection(selectedCountry!!.mNum)
            viewModel!!.selectCountry(selectedCountry!!)
            search_src_text.setText(null as CharSequence?)
            refreshConfirmButton()
        }
    }

    private fun setupFlagClicks() {
        imvFlag.onClick { viewModel!!.showCountryPicker() }
        tvCountryCode.onClick { viewModel!!.showCountryPicker() }
    }

    private fun refreshConfirmButton() {
        btnConfirm?.let {
            // The button is both disabled and tinted grey when the input is not valid.
            it.isEnabled = isTransferValid()
            btnConfirm.setBackgroundTint(if (isTransferValid()) R.color.colorPrimary else R.color.search)
        }
    }

    private fun updateAmountHint() {
        // The !! holds because this runs only from initObservers, which is reached only when
        // accountInfo is non-null.
        val walletValue = accountInfo!!.creditWallet?.value ?: 0.0
        val credit = getCreditForCurrency()
        val available = walletValue - getHoldForCurrency()
        // Example: wallet 100, hold 20, credit 50 gives available 80, which is more than the
        // credit, so the max is 50. Wallet 60, hold 10, credit 50 makes them equal, giving 49.9.
        // Wallet 30, hold 0, credit 50 gives 29.9. The 0.1 is subtracted only when the available
        // balance is not above the credit.
        maxAmount = when {
            available > credit -> credit
            available == credit -> credit - 0.1
            else -> available - 0.1
        }
        val formatted = NumberUtils.roundNumber(currencyIso, maxAmount ?: 0.0)
        edtAmount.setHint(getString(R.string.amount_max_x, formatted))
    }

    /**
     * A non-numeric amount parses as 0 and fails the greater-than-zero check. A null maxAmount
     * means there is no upper cap.
     */
    private fun isTransferValid(): Boolean =
        edtPhoneNumber.text.toString().trim().isNotEmpty() &&
                edtAmount.text.toString().trim().isNotEmpty() &&
                (edtAmount.text.toString().toDoubleOrNull() ?: 0.0) <= (maxAmount ?: Double.MAX_VALUE) &&
                (edtAmount.text.toString().toDoubleOrNull() ?: 0.0) > 0

    // ── Balance values for the current currency ───────────────────────────────

    private fun getCreditForCurrency(): Double =
        viewModel!!.creditWallets
            ?.firstOrNull { it.currencyISO == currencyIso }
            ?.value ?: 0.0

    /**
     * Like getCreditForCurrency, it takes the first wallet whose currencyISO matches currencyIso,
     * and yields 0.0 when the list is null or has no match.
     */
    private fun getHoldForCurrency(): Double =
        viewModel!!.holdWallets
            ?.firstOrNull { it.currencyISO == currencyIso }
            ?.value ?: 0.0
}
