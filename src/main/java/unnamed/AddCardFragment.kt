/*
 * Collects card details in a form, checks them as the user types, and submits them either as a
 * backend request through the view model or, for the Stripe gateway, as a Stripe card-payment
 * confirmation that needs a client secret fetched first. On view creation the gateway config (from
 * the injected cardData, else the view model) decides which fields are shown, required and sent.
 * Text and focus listeners keep the save menu item enabled only while every required field is
 * filled and valid. submitPayment may return early to ask for a client secret; the secret's
 * arrival through the error LiveData calls it again. Backend replies reach handleCardResponse,
 * which may open a third-party page whose result calls submitPayment again with a returned value,
 * and success returns the parsed card with RESULT_OK.
 */
package unnamed

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.OnFocusChangeListener
import android.widget.AutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.ralvalix.driver.ui.card.AddCardActivity
import com.ralvalix.driver.ui.third_party.ThirdPartyActivity
import com.mivitra.coastcabdriver.R
import com.mivitra.lib.ui.payment.CardEditText
import com.mivitra.lib.ui.payment.CardHolderEditText
import com.mivitra.lib.ui.payment.CvvEditText
import com.mivitra.lib.ui.payment.MonthYearEditText
import com.mivitra.lib.ui.payment.PortalCodeEditText
import com.squareup.otto.Subscribe
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import javax.inject.Inject
import org.json.JSONObject

/**
 * Acts as the card-type and full-text listener that setupCardFields registers on the card number,
 * expiry and CVV fields; onFullText and onCardTypeChanged are the callbacks those fields invoke.
 */
class AddCardFragment @Inject constructor() : BaseFragment<AddCardViewModel>(), CardTypeListener,
    CardEditText.CardTypeChangedListener {
    /**
     * Returned by getLayoutId for the base fragment to inflate.
     */
    private val layoutId = R.layout.add_card_frag
    /**
     * Resolved in onViewCreated; while null, submitPayment treats the gateway as "Stripe".
     */
    private var gatewayConfig: GatewayConfig? = null
    /**
     * When true, the address, city, state, country and postal fields are shown, become required in
     * updateSubmitButton and are added to the request body.
     */
    private var zipCodeShown = false
    /**
     * Stays null until onCreateOptionsMenu runs, so updateSubmitButton cannot change the save item
     * before the menu exists.
     */
    private var saveMenuItem: MenuItem? = null
    /**
     * Set in setupFields and true only for the jetpay gateway; the state field is required only
     * when this and zipCodeShown are both true.
     */
    private var stateRequired = false
    private var nameRequired = false
    /**
     * Taken from cardData; when present, its gateway, zone id and key take precedence over the
     * view model's.
     */
    private var paymentInfo: PaymentInfo? = null
    /**
     * Starts from the gateway config, and is also switched on when the backend answers with code
     * 470.
     */
    private var emailRequired = false
    /**
     * Created only on the Stripe path of submitPayment; onActivityResult forwards results to
     * StripeHelper only when this is non-null.
     */
    private var stripe: Stripe? = null
    /**
     * Filled by the error LiveData observer and cleared on each save tap, so every tap fetches a
     * fresh secret before Stripe confirmation.
     */
    private var clientSecret: String? = null
    /**
     * Holds the body of the last Stripe submit so that, after authentication succeeds,
     * onActivityResult can add the sca and token keys and send it.
     */
    private var requestBody: JSONObject? = null
    /**
     * Read from the view model; if non-empty when email is required, the email field is filled
     * with it and disabled.
     */
    private var prefilledEmail: String? = ""
    /**
     * Stays empty unless paymentInfo supplies a zone id; it is sent only when the view model
     * reports that a zone id is required.
     */
    private var zoneId: String = ""
    /**
     * Captured from the email field at each submit and saved through the view model only on a
     * successful result.
     */
    private var lastEmail: String = ""

    /**
     * Injected and may be null, in which case the gateway config comes from the view model.
     */
    @JvmField
    @Inject
    var cardData: CardData? = null

    /**
     * Sets RESULT_CANCELED before the base handling, so the caller sees a cancellation when the
     * user backs out.
     */
    override fun onBackPressed(): Boolean {
        requireActivity().setResult(RESULT_CANCELED, Intent())
        return super.onBackPressed()
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * Forwards the type detected by the card number field to the CVV field so the CVV is checked
     * against that card type.
     */
    override fun onCardTypeChanged(cardType: CardType) {
        val c = requireView().findViewById<View>(ViewIds.edtCVV) as CvvEditText
        c.setCardType(cardType)
    }

    /**
     * Observer of the response LiveData; it ignores the call if the fragment is detached or the
     * response is null. Code 200 either opens a third-party page or returns the card; every other
     * code shows a message, and 466 and 470 add the extra steps set below.
     */
    private fun handleCardResponse(apiResponse: ApiResponse3?) {
        val activity = activity ?: return
        if (apiResponse == null) return

        val returnCode = apiResponse.returnCode
        var needFinishActivity = false
        // The response body is expected to be present for code 200.
        if (returnCode == 200) {
            hideLoading()
            val response = apiResponse.response

            // A "3ds_url" key means another step is needed: the URL, plus the optional "type", is
            // opened in ThirdPartyActivity, and its result comes back to onActivityResult under
            // REQUEST_3RD_PARTY.
            if (response!!.has("3ds_url")) {
                val request = ThreeDsRequest.ThreeDsRequestBuilder()
                request.setUrl(response["3ds_url"].asString)
                if (response.has("type")) {
                    request.setType(response["type"].asString)
                }
                startActivityForResult(
                    ThirdPartyActivity.createIntent(requireContext(), request),
                    REQUEST_3RD_PARTY
                )
            } else {
                val viewModel = viewModel
                // Stores the email used for this submit so it can be prefilled next time.
                viewModel!!.saveLastEmail(lastEmail)
                //success
                val cardModel = Gson().fromJson(response.toString(), CardModel::class.java)
                val intent = Intent()
                intent.putExtra("cardAdded", cardModel)
                activity.setResult(RESULT_OK, intent)
                activity.finish()
            }

        } else if (returnCode == 466) {
            // The message is still shown below; only after it does the activity finish.
            needFinishActivity = true
        } else if (returnCode == 470) {
            // Email becomes required: the field is shown, prefilled if possible, and the save item
            // is re-evaluated, so it stays disabled until a valid email is entered.
            emailRequired = true
            updateEmailField()
            updateSubmitButton()
        }

        //error message
        if (returnCode != 200) {
            // Every code other than 200 gets a message: ErrorCode maps the code to a string
            // resource, and a non-empty server "message" is appended in parentheses, e.g. code 470
            // with message "x" shows "<resource text> (x)"; otherwise the resource text alone is
            // shown.
            val response = apiResponse.response
            if (response != null && response.has("message")) {
                val msg = response["message"].asString
                if (!msg.isEmpty()) {
                    val message = String.format(
                        "%s (%s)",
                        getString(ErrorCode.getErrorCode(returnCode)),
                        msg
                    )
                    ViewUtils.showMessage(
                        activity,
                        message,
                        false
                    )
                } else ViewUtils.showMessageRes(activity, ErrorCode.getErrorCode(returnCode), false)
            } else ViewUtils.showMessageRes(activity, ErrorCode.getErrorCode(returnCode), false)
        }

        //close activity
        if (needFinishActivity) {
            // Runs after the message is shown, so it appears before the activity closes.
            activity.finish()
        }
    }

    /**
     * Handles both Stripe authentication results and the third-party page result; neither branch
     * returns, so for one call both the Stripe forwarding and the result-code checks run.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val stripe = stripe
        if (stripe != null) {
            // StripeHelper reports a pair: first equal to 0 means success, and second carries
            // either the id used as "mId" or an error message; loading is turned off in both
            // cases.
            StripeHelper.handleActivityResult(stripe, requestCode, data) { code ->
                viewModel!!.loadingState.setValue(false)
                // On success the saved body is resent with "sca" set to true and a "token" object
                // holding the returned id; the backend reply then arrives through
                // handleCardResponse.
                if (code.first == 0) {
                    //success
                    requestBody!!.put("sca", true)
                    requestBody!!.put(
                        "token",
                        JSONObject().put("mId", code.second)
                    )
                    viewModel!!.submitRequest(true, requestBody!!)
                } else {
                    // authentication failed: show the returned message
                    val message = code.second
                    // Failures with a null or empty message show nothing.
                    if (message != null && !message.isEmpty()) {
                        activity?.let { ViewUtils.showMessage(it, message, true) }
                    }
                }
            }
        }
        // The page returns a value under "new3rdUrl", which is sent again as data3ds together with
        // the current card fields.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_3RD_PARTY -> {
                    submitPayment(data?.getSerializableExtra("new3rdUrl") as String)
                }
            }
        }
        // Applies to any request code: for the Senangpay gateway, whose card form onViewCreated
        // hides, a cancelled result closes the activity with RESULT_CANCELED; other gateways stay
        // on the form.
        if (resultCode == RESULT_CANCELED) {
            if (gatewayConfig?.getGateway()?.contains("Senangpay") == true) {
                requireActivity().setResult(RESULT_CANCELED, Intent())
                requireActivity().finish()
            }
        }
    }

    /**
     * Keeps a reference to the save item and runs updateSubmitButton at once, so its initial
     * enabled state matches the form.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_save, menu)
        saveMenuItem = menu.findItem(R.id.actionSave)
        updateSubmitButton()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.actionSave) {
            // Cleared so the Stripe path requests a new client secret for this attempt instead of
            // reusing an earlier one.
            clientSecret = null
            submitPayment(null)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The gateway must be resolved first, because the flags it sets decide how the fields below
     * are shown and which ones setupFields and updateSubmitButton require.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        prefilledEmail = viewModel!!.getSavedEmail()
        paymentInfo = cardData?.getGateway()
        // The gateway from paymentInfo wins; the view model's config is used only when cardData
        // supplies none.
        gatewayConfig =
            if (paymentInfo != null) paymentInfo!!.getGateway() else viewModel!!.getGatewayConfig()
        paymentInfo?.let { zoneId = it.getZoneId() }
        if (gatewayConfig != null) {
            zipCodeShown = gatewayConfig!!.isZipCodeShow
            nameRequired = gatewayConfig!!.requireName
            emailRequired = gatewayConfig!!.requireEmail
            val gatewayName = gatewayConfig!!.getGateway()
            // For Senangpay, eGHL or a config with useCheckoutPage, the card form is hidden and a
            // submit with the empty fields is sent straight away, with no user input.
            if (ViewUtils.isEqual("Senangpay", gatewayName) || (ViewUtils.isEqual(
                    "eGHL", gatewayName
                ) || gatewayConfig?.useCheckoutPage == true)
            ) {
                val llCardInfo: View =
                    requireView().findViewById<View>(ViewIds.llCardInfo)
                ViewUtils.hide(llCardInfo)
                submitPayment(null)
            }
        }
        //setup view
        if (zipCodeShown) {
            ViewUtils.show(requireView().findViewById<View>(ViewIds.clContainZipcode))
        } else {
            ViewUtils.hide(requireView().findViewById<View>(ViewIds.clContainZipcode))
        }

        //setupView
        setupCardFields()
        // Must run before setupFields so the country field already has its adapter when listeners
        // are attached.
        setupCountryPicker()
        // Sets stateRequired, applies emailRequired to the email field and attaches the listeners
        // that keep the save item up to date.
        setupFields(gatewayConfig)
        val viewModel = viewModel
        // Every backend reply to submitRequest is routed to handleCardResponse for the life of the
        // view.
        viewModel!!.getResponseLiveData()
            .observe(viewLifecycleOwner, { apiResponse: ApiResponse3? ->
                handleCardResponse(
                    apiResponse
                )
            })

        // This LiveData carries the client secret asked for in submitPayment: null or empty shows
        // error_415, while a value is stored and submitPayment runs again, this time reaching
        // Stripe confirmation.
        viewModel.getErrorLiveData().observe(viewLifecycleOwner, { publishKey: String? ->
            if (publishKey == null || publishKey.isEmpty()) {
                activity?.let { ViewUtils.showMessageRes(it, R.string.error_415, false) }
            } else {
                clientSecret = publishKey
                submitPayment(null)
            }
        })
    }

    /**
     * Receives payment events from the Otto bus; code 200 with a credit result and code 437 each
     * reopen AddCardActivity and finish, and any other code is ignored.
     */
    @Subscribe
    fun onPaymentEvent(event: PaymentEvent) {
        if (event.returnCode == 200) {
            // A 200 event without credit data does nothing.
            event.credit?.let {
                val viewModel = viewModel
                viewModel!!.saveLastEmail(lastEmail)
                // The credit data is parsed like a backend response and returned as "cardAdded"
                // after AddCardActivity is started with cardData and true.
                val cardModel = Gson().fromJson(
                    event.credit.toString(), CardModel::class.java
                )
                hideLoading()
                startActivity(
                    AddCardActivity.createIntent(
                        requireContext(),
                        cardData,
                        true
                    )
                )
                val intent = Intent()
                intent.putExtra("cardAdded", cardModel)
                activity?.setResult(RESULT_OK, intent)
                activity?.finish()
            }
        } else if (event.returnCode == 437) {
            // Like handleCardResponse, a non-empty error message is appended in parentheses to the
            // mapped resource text, shown here as an alert.
            val alertMsg = getString(ErrorCode.getErrorCode(event.returnCode))
            if (event.errorMessage != null && !event.errorMessage.isEmpty()) {
                val message = String.format(
                    "%s (%s)", alertMsg, event.errorMessage
                )
                activity?.let { DialogUtils.showAlert(it, message, true) }
            } else {
                activity?.let { DialogUtils.showAlert(it, alertMsg, true) }
            }
            hideLoading()
            startActivity(
                AddCardActivity.createIntent(
                    requireContext(),
                    cardData,
                    true
                )
            )
            activity?.finish()
        }
    }

    /**
     * Called when the CVV field loses focus: invalid text gets the fixed literal color, and valid
     * text gets R.color.text again.
     */
    private fun updateCvvValidity() {
        val cvv = requireView().findViewById<View>(ViewIds.edtCVV) as CvvEditText
        if (!cvv.isValid) {
            cvv.setTextColor(Color.parseColor("#DE6C59"))
        } else {
            cvv.setTextColor(
                ViewUtils.getColor(
                    requireContext(),
                    R.color.text
                )
            )
        }
    }

    /**
     * Same coloring rule as the CVV field, applied to the card number on focus loss.
     */
    private fun updateCardNumberValidity() {
        val number = requireView().findViewById<View>(ViewIds.edtCardNumber) as CardEditText
        if (!number.isValid) {
            number.setTextColor(Color.parseColor("#DE6C59"))
        } else {
            number.setTextColor(
                ViewUtils.getColor(
                    requireContext(),
                    R.color.text
                )
            )
        }
    }

    /**
     * Called by a field when it has received its full input: 0 moves focus to expiry, 1 to the
     * CVV, and any other value moves to the email field if required and still editable (not locked
     * by a prefill), else to the address field when it is shown; otherwise focus stays put.
     */
    override fun onFullText(cardField: Int) {
        if (cardField == 0) {
            val edtExpDate = requireView().findViewById<View>(ViewIds.edtExpDate) as MonthYearEditText
            edtExpDate.requestFocus()
        } else if (cardField == 1) {
            val cvvEditText = requireView().findViewById<View>(ViewIds.edtCVV) as CvvEditText
            cvvEditText.requestFocus()
        } else {
            if (emailRequired) {
                val edtEmail = requireView().findViewById<View>(ViewIds.edtEmail) as PortalCodeEditText
                if (edtEmail.isEnabled) {
                    edtEmail.requestFocus()
                    return
                }
            }
            if (zipCodeShown) {
                val edtAddress = requireView().findViewById<View>(ViewIds.edtAddress) as PortalCodeEditText
                edtAddress.requestFocus()
            }
        }
    }

    /**
     * Empty card fields get their normal color back so an earlier invalid color does not stay on a
     * cleared field. Each address field counts as valid when it is filled or not required, e.g.
     * with zipCodeShown false an empty city gives validCity true, and with zipCodeShown true but
     * stateRequired false an empty state still gives validState true.
     */
    private fun updateSubmitButton() {
        val edtCardNumber =
            requireView().findViewById<View>(ViewIds.edtCardNumber) as CardEditText
        if (edtCardNumber.text.isNullOrEmpty()) {
            edtCardNumber.setTextColor(
                ViewUtils.getColor(
                    requireContext(),
                    R.color.text
                )
            )
        }
        val edtCvv = requireView().findViewById<View>(ViewIds.edtCVV) as CvvEditText
        if (edtCvv.text.isNullOrEmpty()) {
            edtCvv.setTextColor(ViewUtils.getColor(requireContext(), R.color.text))
        }
        val edtExpDate = requireView().findViewById<View>(ViewIds.edtExpDate) as MonthYearEditText
        if (edtExpDate.text.isNullOrEmpty()) {
            edtExpDate.setTextColor(
                ViewUtils.getColor(
                    requireContext(),
                    R.color.text
                )
            )
        }
        val edtAddress = requireView().findViewById<View>(ViewIds.edtAddress) as PortalCodeEditText
        val validAddress = !(edtAddress.text.isNullOrEmpty() && zipCodeShown)
        val edtCity = requireView().findViewById<View>(ViewIds.edtCity) as PortalCodeEditText
        val validCity = !(edtCity.text.isNullOrEmpty() && zipCodeShown)
        val edtState = requireView().findViewById<View>(ViewIds.edtState) as PortalCodeEditText
        // State is the only address field that also needs stateRequired, i.e. the jetpay gateway.
        val validState = !(edtState.text.isNullOrEmpty() && zipCodeShown && stateRequired)
        val autoCountry =
            requireView().findViewById<View>(ViewIds.autoCountry) as AutoCompleteTextView
        val validCountry = !(autoCountry.text.isNullOrEmpty() && zipCodeShown)
        val edtPostalCode =
            requireView().findViewById<View>(ViewIds.edtPostalCode) as PortalCodeEditText
        val validPostalCode = !(edtPostalCode.text.isNullOrEmpty() && zipCodeShown)
        var validEmail = true
        // A required email must be non-empty and pass EmailValidator; a prefilled, disabled field
        // still counts through its text.
        if (emailRequired) {
            val edtEmail = requireView().findViewById<View>(ViewIds.edtEmail) as PortalCodeEditText
            validEmail =
                !edtEmail.text.isNullOrEmpty() && EmailValidator.isValid(edtEmail.text.toString())
        }
        // Skipped until the menu exists. Enabling needs a non-empty holder name, non-empty and
        // valid number, expiry and CVV, and every flag computed above.
        if (saveMenuItem != null) {
            val edtCardHolder = requireView().findViewById<View>(ViewIds.edtCardHolder) as CardHolderEditText
            val edtCardNumber2 = requireView().findViewById<View>(ViewIds.edtCardNumber) as CardEditText
            val edtCvv2 = requireView().findViewById<View>(ViewIds.edtCVV) as CvvEditText
            val edtExpDate2 = requireView().findViewById<View>(ViewIds.edtExpDate) as MonthYearEditText
            saveMenuItem!!.isEnabled =
                !edtCardHolder.text.isNullOrEmpty() &&
                        (!edtCardNumber2.text.isNullOrEmpty() && edtCardNumber2.isValid) &&
                        (!edtExpDate2.text.isNullOrEmpty() && edtExpDate2.isValid) &&
                        (!edtCvv2.text.isNullOrEmpty() && edtCvv2.isValid) &&
                        validAddress && validCity && validState && validCountry && validPostalCode && validEmail
        }
    }

    /**
     * Same coloring rule as the other card fields, applied to the expiry date on focus loss.
     */
    private fun updateExpDateValidity() {
        val expDate =
            requireView().findViewById<View>(ViewIds.edtExpDate) as MonthYearEditText
        if (!expDate.isValid) {
            expDate.setTextColor(Color.parseColor("#DE6C59"))
        } else {
            expDate.setTextColor(
                ViewUtils.getColor(
                    requireContext(),
                    R.color.text
                )
            )
        }
    }

    /**
     * Fills the country field with CountryList names and opens the list as soon as the field gains
     * focus, so a country can be picked without typing.
     */
    private fun setupCountryPicker() {
        val countryAdapter = CountryAdapter(requireActivity())
        countryAdapter.addAll(CountryList.getCountryNames())
        (requireView().findViewById<View>(ViewIds.autoCountry) as AutoCompleteTextView).setAdapter(
            countryAdapter
        )

        // show the country list when the field gains focus
        (requireView().findViewById<View>(ViewIds.autoCountry) as AutoCompleteTextView).onFocusChangeListener =
            OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    val autoCountry =
                        requireView().findViewById<View>(ViewIds.autoCountry) as AutoCompleteTextView
                    autoCountry.showDropDown()
                }
            }
    }

    /**
     * Every shown field gets a " *" suffix on its hint to mark it required, except state, which
     * gets it only for jetpay.
     */
    private fun setupFields(gc: GatewayConfig?) {
        (requireView().findViewById<View>(ViewIds.tilCardHolder) as TextInputLayout).hint =
            getString(R.string.card_holder) + " *"
        (requireView().findViewById<View>(ViewIds.tilCardNumber) as TextInputLayout).hint =
            getString(R.string.card_number) + " *"
        (requireView().findViewById<View>(ViewIds.tilExpDate) as TextInputLayout).hint =
            getString(R.string.exp_date) + " *"
        (requireView().findViewById<View>(ViewIds.tilCVV) as TextInputLayout).hint =
            getString(R.string.security_code) + " *"
        (requireView().findViewById<View>(ViewIds.tilAddress) as TextInputLayout).hint =
            getString(R.string.address) + " *"
        (requireView().findViewById<View>(ViewIds.tilCity) as TextInputLayout).hint =
            getString(R.string.city) + " *"
        (requireView().findViewById<View>(ViewIds.tilPostalCode) as TextInputLayout).hint =
            getString(R.string.postal_code) + " *"
        (requireView().findViewById<View>(ViewIds.tilCountry) as TextInputLayout).hint =
            getString(R.string.select_country) + " *"
        (requireView().findViewById<View>(ViewIds.tilEmail) as TextInputLayout).hint =
            getString(R.string.email) + " *"
        // The gateway name is compared ignoring case, so "JetPay" also makes state required.
        if (gc != null && gc.getGateway().equals("jetpay", ignoreCase = true)) {
            (requireView().findViewById<View>(ViewIds.edtState) as PortalCodeEditText).hint =
                getString(R.string.state) + " *"
            stateRequired = true
        } else {
            (requireView().findViewById<View>(ViewIds.edtState) as PortalCodeEditText).hint =
                getString(R.string.state)
            stateRequired = false
        }
        // Shows or hides the email field according to emailRequired, prefilling it when a saved
        // email exists.
        updateEmailField()

        //setup edit field
        ViewUtils.onTextChanged(requireView().findViewById<View>(ViewIds.edtCardHolder) as CardHolderEditText) {
            // Every editable field runs updateSubmitButton on each text change, so the save item
            // follows the form live; the number, expiry and CVV fields color their validity only
            // on focus loss, not while typing.
            updateSubmitButton()
        }
        ViewUtils.onTextChanged(requireView().findViewById<View>(ViewIds.edtCardNumber) as CardEditText) {
            updateSubmitButton()
        }
        (requireView().findViewById<View>(ViewIds.edtCardNumber) as CardEditText).onFocusChangeListener =
            OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (!hasFocus) updateCardNumberValidity()
            }
        ViewUtils.onTextChanged(requireView().findViewById<View>(ViewIds.edtExpDate) as MonthYearEditText) {
            updateSubmitButton()
        }
        (requireView().findViewById<View>(ViewIds.edtExpDate) as MonthYearEditText).onFocusChangeListener =
            OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (!hasFocus) updateExpDateValidity()
            }
        ViewUtils.onTextChanged(requireView().findViewById<View>(ViewIds.edtCVV) as CvvEditText) {
            updateSubmitButton()
        }
        (requireView().findViewById<View>(ViewIds.edtCVV) as CvvEditText).onFocusChangeListener =
            OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (!hasFocus) updateCvvValidity()
            }
        ViewUtils.onTextChanged(requireView().findViewById<View>(ViewIds.edtAddress) as PortalCodeEditText) {
            updateSubmitButton()
        }
        ViewUtils.onTextChanged(requireView().findViewById<View>(ViewIds.edtCity) as PortalCodeEditText) {
            updateSubmitButton()
        }
        ViewUtils.onTextChanged(requireView().findViewById<View>(ViewIds.edtState) as PortalCodeEditText) {
            updateSubmitButton()
        }
        ViewUtils.onTextChanged(requireView().findViewById<View>(ViewIds.edtPostalCode) as PortalCodeEditText) {
            updateSubmitButton()
        }
        ViewUtils.onTextChanged(requireView().findViewById<View>(ViewIds.autoCountry) as AutoCompleteTextView) {
            updateSubmitButton()
        }
        ViewUtils.onTextChanged(requireView().findViewById<View>(ViewIds.edtEmail) as PortalCodeEditText) {
            updateSubmitButton()
        }
    }

    /**
     * Takes the gateway name only from the view model's config, falling back to "Stripe", and
     * registers this fragment as the card-type and full-text listener of the three card fields.
     */
    private fun setupCardFields() {
        val gatewayConfig = viewModel!!.getGatewayConfig()
        val gatewayName = if (gatewayConfig != null) gatewayConfig.getGateway() else "Stripe"
        val edtCardNumber =
            requireView().findViewById<View>(ViewIds.edtCardNumber) as CardEditText
        edtCardNumber.setCardListeners(this, this, gatewayName!!)
        val edtExpDate =
            requireView().findViewById<View>(ViewIds.edtExpDate) as MonthYearEditText
        edtExpDate.setFullTextListener(this)
        val edtCVV = requireView().findViewById<View>(ViewIds.edtCVV) as CvvEditText
        edtCVV.setFullTextListener(this)
    }

    /**
     * Reads every field into a JSON body that always holds the card data and data3ds, with the
     * optional keys added only when their flags are set. Non-Stripe gateways post it through
     * submitRequest; Stripe needs a key, then a client secret, then a card-payment confirmation.
     */
    private fun submitPayment(data3ds: String?) {
        val activity = activity ?: return

        // A missing config means the Stripe path.
        val gateway = if (gatewayConfig != null) gatewayConfig!!.getGateway()!! else "Stripe"
        val cardHolderName =
            (requireView().findViewById<View>(ViewIds.edtCardHolder) as CardHolderEditText).text.toString()
        val expiredDate =
            (requireView().findViewById<View>(ViewIds.edtExpDate) as MonthYearEditText).getExpDateYear()
        val cvv =
            (requireView().findViewById<View>(ViewIds.edtCVV) as CvvEditText).text.toString()
        val street =
            (requireView().findViewById<View>(ViewIds.edtAddress) as PortalCodeEditText).text.toString()
        val city = (requireView().findViewById<View>(ViewIds.edtCity) as PortalCodeEditText).text.toString()
        val state = (requireView().findViewById<View>(ViewIds.edtState) as PortalCodeEditText).text.toString()
        val postalCode =
            (requireView().findViewById<View>(ViewIds.edtPostalCode) as PortalCodeEditText).text.toString()
        val cardNumber =
            (requireView().findViewById<View>(ViewIds.edtCardNumber) as CardEditText).getCardNumber()
        val country = (requireView().findViewById<View>(ViewIds.autoCountry) as AutoCompleteTextView).text.toString()
        // Captured even when email is not required, and saved only after a successful add.
        lastEmail = (requireView().findViewById<View>(ViewIds.edtEmail) as PortalCodeEditText).text.toString()
        val email = lastEmail
        val body = JSONObject()
        body.put("rv", "4.6.5300")
        body.put("cardNumber", cardNumber)
        body.put("expiredDate", expiredDate)
        body.put("cvv", cvv)
        body.put("cardHolder", cardHolderName)
        // Null on a first submit; holds the value returned by the third-party page on a resubmit.
        body.put("data3ds", data3ds)
        if (emailRequired) {
            body.put("email", email)
        }
        if (nameRequired) {
            body.put("name", cardHolderName)
        }

        // The address keys are sent only when the address block is shown.
        if (zipCodeShown) {
            body.put("postalCode", postalCode)
            body.put("street", street)
            body.put("city", city)
            body.put("state", state)
            body.put("country", country)
        }
        if (viewModel!!.isZoneIdRequired()) {
            body.put("zoneId", zoneId)
        }
        // Matched ignoring case, so any casing of "Stripe" takes this path.
        if (gateway.equals("Stripe", ignoreCase = true)) {
            // The key comes from paymentInfo when present, else from the view model; without one
            // the submit stops with error_415.
            val key = if (paymentInfo != null) paymentInfo!!.getKey(false) else viewModel!!.getPublishableKey(false)
            if (key.isNullOrEmpty()) {
                ViewUtils.showMessageRes(activity, R.string.error_415, false)
                return
            }

            //request client secret to pay by Stripe
            if (clientSecret.isNullOrEmpty()) {
                // First pass: asks the view model for a client secret and stops; the secret comes
                // back through the error LiveData observer, which calls submitPayment again.
                viewModel!!.requestClientSecret()
                return
            }
            // Stripe gets the expiry from getExpDate, while the body above uses getExpDateYear.
            val month = (requireView().findViewById<View>(ViewIds.edtExpDate) as MonthYearEditText).getExpDate()
            // Stripe is configured with the key, and the client is built from the configured
            // publishable key.
            PaymentConfiguration.init(activity, key)
            stripe = Stripe(activity, PaymentConfiguration.getInstance(activity).publishableKey)

            // Kept for onActivityResult, which sends it to the backend once Stripe authentication
            // succeeds.
            requestBody = body
            // The confirmation's outcome comes back through onActivityResult and
            // StripeHelper.handleActivityResult; the lambda only shows messages the helper reports
            // directly.
            StripeHelper.confirmCardPayment(
                this,
                stripe!!,
                cardNumber,
                cvv,
                month!!,
                cardHolderName,
                zipCodeShown,
                street, postalCode, city,
                state, country, clientSecret!!
            ) { message: String ->
                ViewUtils.showMessage(activity, message, false)
            }

            return
        }
        // Every gateway other than Stripe submits the body directly, and the reply reaches
        // handleCardResponse.
        viewModel!!.submitRequest(true, body)
    }

    /**
     * Shows the email field only when required; a non-empty saved email is filled in and the field
     * disabled, otherwise the user types it.
     */
    private fun updateEmailField() {
        val edtEmail = requireView().findViewById<View>(ViewIds.edtEmail) as PortalCodeEditText
        if (emailRequired) {
            ViewUtils.show(edtEmail)
            if (!prefilledEmail.isNullOrEmpty()) {
                edtEmail.setText(prefilledEmail)
                edtEmail.isEnabled = false
            }
        } else {
            ViewUtils.hide(edtEmail)
        }
    }

    companion object {
        /**
         * Request code that matches the ThirdPartyActivity result in onActivityResult.
         */
        const val REQUEST_3RD_PARTY: Int = 102
    }
}
