/*
 * Lets a user top up a credit wallet. The screen has an amount field with min/max hints, preset
 * amount buttons, a bonus banner and a bottom sheet that lists saved cards and wallet payment
 * entries. onViewCreated wires the listeners, observes the view model's LiveData streams and then
 * starts the loads. The payment-config callback builds the shared `cards` list, which the sheet,
 * the selection, deletion and the charge paths all read. validateFields enables confirm only for
 * an amount in range with a chosen entry, plus phone and email when isMolPay is set. Card charges
 * that need confirmation go through Stripe, and that result reaches onActivityResult along with
 * add-card and third-party results.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ralvalix.driver.ui.card.AddCardActivity
import com.ralvalix.driver.ui.third_party.ThirdPartyActivity
import com.mivitra.coastcabdriver.R
import com.squareup.otto.Subscribe
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.top_up_frag.*
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as both the screen and the card list's touch callback, so taps on list rows arrive in
 * onItemClick and onItemLongClick.
 */
class TopUpFragment @Inject constructor() : BaseFragment<TopUpViewModel>(), RecyclerItemClickListener.ItemClickListener {


    /**
     * If this is present when the view is created, it fills the amount hint directly; otherwise
     * the wallet is loaded through the view model.
     */
    @Inject
    @JvmField
    var initialWallet: AccountInfo? = null

    /**
     * Set by setupBottomSheet, so it stays null until the first payment config arrives;
     * onBackPressed reads it null-safely.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    /**
     * Holds the last config delivered by the view model; openAddCard and the 113 charge branch
     * read gateway and Stripe settings from it.
     */
    private var paymentConfig: PaymentConfig? = null

    /**
     * The entry shown in the header and charged on confirm; set by selectCard, by the first added
     * card, or when the config yields exactly one entry.
     */
    private var selectedCard: CardModel? = null
    /**
     * Kept so setupCardList can detach the previous listener before it attaches a new one.
     */
    private var cardClickListener: RecyclerItemClickListener? = null
    /**
     * Filled by openAddCard; until then deleteSelectedCards sends the gateway name "Stripe".
     */
    private var selectedGateway: GatewayConfig? = null

    /**
     * Created only when `cards` is non-empty; onCardsDeleted dereferences it with !!.
     */
    private var paymentAdapter: ListCardAdapter? = null
    /**
     * Created in onCreateOptionsMenu and visible only while cards are picked for deletion.
     */
    private var deleteMenuItem: MenuItem? = null
    /**
     * While true, a tap toggles a card for deletion instead of choosing it.
     */
    private var selectionMode = false
    /**
     * One of validateFields' conditions: updateCardView sets it and showAddCardButton clears it.
     */
    private var hasCardSelected = false

    /**
     * Source of the min/max limits and of the balance and currency sent with each request;
     * validateFields and both payment builders dereference it with !!.
     */
    private var wallet: AccountInfo? = null
    /**
     * Set by updateCardView from the chosen card's type; when true, validateFields also requires a
     * phone and a valid email.
     */
    private var isMolPay = false
    override fun getLayoutId(): Int = R.layout.top_up_frag
    /**
     * Copied from the config only in openAddCard, so buildPaymentJson sends an empty zone until
     * the add-card screen has been opened.
     */
    private var zoneId: String? = ""
    /**
     * Set from the wallet in updateWalletHint; it picks the preset values' currency and formats
     * the bonus text.
     */
    private var currencyCode: String? = ""
    /**
     * Id highlighted by the list adapter and saved as the default; cleared when that card is
     * deleted.
     */
    private var selectedCardId: String? = ""

    /**
     * Replaced by the config's card list, then extended with wallet entries; added cards are
     * inserted at index 0.
     */
    private var cards = mutableListOf<CardModel>()
    /**
     * Cards marked for deletion; its size drives selectionMode and the delete item's visibility.
     */
    private val selectedCards = mutableListOf<CardModel>()
    /**
     * Created only in the 113 charge branch; onActivityResult passes results to Stripe only once
     * it exists.
     */
    private var stripe: Stripe? = null
    /**
     * The pending bonus-request timer, which restartAmountDebounce cancels.
     */
    private var timerDisposable: Disposable? = null

    companion object {

        /**
         * Error handler for the debounce timer. RxJava routes exceptions thrown in the timed
         * callback here, such as parsing an amount of ".", so they print a stack trace instead of
         * reaching the global handler.
         */
        private object ErrorLogger : Consumer<Throwable> {

            override fun accept(t: Throwable) {
                t.printStackTrace()
            }
        }
    }


    /**
     * Collapses an expanded sheet, restores the title, hides the delete item and leaves selection
     * mode. It returns true only when the sheet was expanded, so only that back press is consumed.
     * The sheet's collapse listener, selectCard and the add-new-card button also call it.
     */
    override fun onBackPressed(): Boolean {
        val isSheetExpanded = bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED

        if (isSheetExpanded) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        title = getString(R.string.top_up)
        deleteMenuItem!!.isVisible = false
        selectedCards.clear()
        selectionMode = false

        return isSheetExpanded
    }


    /**
     * Opens the add-card screen with request code 101. With a loaded config, a null payment
     * gateway shows an error and returns without opening; with no config yet, the screen opens
     * with a null gateway.
     */
    private fun openAddCard() {
        val cardData = CardData()
        cardData.type = 1

        var gateway: PaymentInfo? = null

        paymentConfig?.let { config ->
            val gatewayData = PaymentInfo()
            selectedGateway = config.payment
            if (selectedGateway == null) {
                activity?.showMessage(R.string.error_415, true)
                // Because `let` is inline, this return leaves openAddCard itself, so no activity
                // is started.
                return
            }
            gatewayData.gateway = selectedGateway
            gatewayData.stripe = config.stripe
            gatewayData.zoneId = config.zoneId
            zoneId = config.zoneId
            gateway = gatewayData
        }
        cardData.gateway = gateway

        val intent = AddCardActivity.createIntent(requireActivity(), cardData)
        startActivityForResult(intent, 101)
    }


    /**
     * Rebuilds the adapter from the current cards and selectedCardId on each call; with an empty
     * list it does nothing and leaves any earlier adapter in place.
     */
    private fun setupCardList() {
        if (cards.isNotEmpty()) {
            val imvgateway = viewModel!!.logoBaseUrl()
            paymentAdapter = ListCardAdapter(cards, selectedCardId, imvgateway)
            lvPaymentMethods.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = paymentAdapter
                // The list is set up on each tap of the card icon and after a card is added; one
                // listener handles each tap.
                cardClickListener?.let { removeOnItemTouchListener(it) }
                cardClickListener = RecyclerItemClickListener(context, this@TopUpFragment, this)
                addOnItemTouchListener(cardClickListener!!)
            }
        }
    }


    /**
     * Runs on each payment-config delivery. The card icon toggles the sheet and its title when
     * entries exist; otherwise it opens the add-card screen.
     */
    private fun setupBottomSheet() {
        val behavior = BottomSheetBehavior.from(cdlPaymentMethod)
        bottomSheetBehavior = behavior
        imvCardType.onClick {
            if (cards.isNotEmpty()) {
                val isSheetExpanded = behavior.state == BottomSheetBehavior.STATE_EXPANDED

                if (isSheetExpanded) {
                    behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    title = getString(R.string.top_up)
                } else {
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    title = getString(R.string.select_payment_method)
                }
                // Falls back to the header's card so the adapter can highlight it when no default
                // id was saved.
                if (selectedCardId.isNullOrEmpty()) {
                    selectedCardId = selectedCard?._id
                }
                setupCardList()
            } else {
                openAddCard()
            }
            refreshView()

        }

        behavior.onStateChanged { newState ->
            if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                // runCatching swallows failures from onBackPressed, such as deleteMenuItem not
                // existing yet, when the sheet collapses.
                runCatching { onBackPressed() }
            }
        }
    }

    /**
     * Clears hasCardSelected before validating so confirm turns off, then shows the add-card
     * prompt in the header.
     */
    private fun showAddCardButton() {
        hasCardSelected = false
        validateFields()
        tvCardMask.text = getString(R.string.add_new_card)
        imvCardType.setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_add_card))
    }

    /**
     * Worked case: a minimum of 10 and a maximum of 0 give an upper bound of Double.MAX_VALUE.
     * Then "5" turns the amount red and disables confirm, while "15" with a card chosen and
     * isMolPay false enables it. Email styling is applied even when the amount is empty.
     */
    @SuppressLint("ResourceType")
    private fun validateFields() {
        val amountText = edtAmount.text.toString()

        val isEmailValid = !edtEmail.text.isNullOrEmpty() && EmailValidator.isValid(
            edtEmail.text.toString()
        )
        val emailCondValid = isEmailValid || !isMolPay


        if (amountText.isNotEmpty() && amountText != ".") {

            val amount = amountText.toDouble()

            val minValue = wallet!!.minimum!!.value
            val maxValue = if (wallet!!.maximum == null || wallet!!.maximum!!.value <= 0) {
                Double.MAX_VALUE
            } else {
                wallet!!.maximum!!.value
            }
            // MolPay needs a phone number
            val isMissingPhone = !(edtPhone.text.isNullOrEmpty() && isMolPay)

            val canEnableButton = amount >= minValue &&
                amount <= maxValue && // Check min max value
                hasCardSelected && // Input card data
                isMissingPhone && // Phone entered
                emailCondValid
            setConfirmEnabled(canEnableButton)

            if (amount < minValue || amount > maxValue) {
                edtAmount.setTextColor(
                    requireContext().colorOf(R.color.red_3)
                )
                tilAmount.setHintTextAppearance(R.style.HintTextInvalid)
            } else {
                tilAmount.setHintTextAppearance(R.style.HintText)
                edtAmount.setTextColor(requireContext().colorOf(R.color.text))
            }
        } else {
            setConfirmEnabled(false)
        }

        if (emailCondValid) {
            tilEmail.setHintTextAppearance(R.style.HintText)
            edtEmail.setTextColor(
                requireContext().colorOf(R.color.text)
            )
        } else {
            edtEmail.setTextColor(
                requireContext().colorOf(R.color.red_3)
            )
            tilEmail.setHintTextAppearance(R.style.HintTextInvalid)
        }
    }

    private fun setConfirmEnabled(enableButton: Boolean) {
        btnConfirm.isEnabled = enableButton
    }

    /**
     * Shows the card, saves it as the default through the view model, then onBackPressed collapses
     * the sheet.
     */
    private fun selectCard(position: Int) {
        selectedCard = cards[position]
        updateCardView()
        selectedCardId = selectedCard!!._id
        viewModel!!.saveSelectedCard(selectedCardId!!)
        onBackPressed()
    }

    /**
     * Sends each picked card's tokens under one gateway name; the reply comes back through
     * deleteCardsResult to onCardsDeleted.
     */
    private fun deleteSelectedCards() {
        if (selectedCards.size == 0) {
            return
        }
        val cardsArr = JSONArray()
        val gateway = if (selectedGateway != null) selectedGateway!!.gateway else "Stripe"
        for (i in selectedCards.indices) {
            val creditCard = selectedCards[i]
            val card = JSONObject()
            card.put("gateway", gateway)
            card.put("localToken", creditCard.localToken)
            card.put("crossToken", creditCard.crossToken)
            cardsArr.put(card)
        }
        viewModel!!.deleteCards(cardsArr)
    }

    /**
     * A position of -1 means the touch hit no row. In selection mode a tap toggles a card,
     * skipping type 6 entries.
     */
    override fun onItemClick(view: View, position: Int) {
        if (position == -1) return
        if (selectionMode) {
            // Wallet entries cannot be deleted
            if (cards[position].type != 6) toggleCardSelection(position)
        } else {
            selectCard(position)
        }
    }

    /**
     * The first long press starts a fresh selection, and each later one toggles another card.
     */
    override fun onItemLongClick(view: View?, position: Int) {
        if (position == -1) return
        // Wallet entries cannot be deleted
        if (cards[position].type == 6) return
        deleteMenuItem?.isVisible = true
        if (!selectionMode) {
            selectedCards.clear()
            selectionMode = true
        }
        toggleCardSelection(position)
    }

    /**
     * Any result is offered to Stripe first once `stripe` exists. A first value of 0 posts
     * NotifyEvent(false) and closes the screen; otherwise a non-empty message is shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        stripe?.let { instance ->
            StripeHelper.handlePaymentResult(instance, requestCode, data)
            {
                if (it.first == 0) {
                    bus.post(NotifyEvent(false))
                    requireActivity().finish()
                } else {
                    if (it.second.isNullOrEmpty()) return@handlePaymentResult

                    activity?.showTextMessage(it.second!!, true)
                }
            }
        }
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                101 -> {
                    // The first card added becomes the selection without building the list. Later
                    // cards rebuild the list and leave the current selection as it is.
                    if (cards.size == 0) {
                        selectedCard = data?.getSerializableExtra("cardAdded") as CardModel
                        cards.add(0,selectedCard!!)
                        updateCardView()
                    } else {
                        val card = data?.getSerializableExtra("cardAdded") as CardModel
                        cards.add(0,card)
                        setupCardList()
                    }
                }
                102 -> {
                    // The third-party screen returns a URL, which is sent as data3ds in a second
                    // top-up request.
                    var url = data?.getSerializableExtra("new3rdUrl") as String
                    val params = buildPaymentMap(url)
                    viewModel!!.topUpByThirdParty(params)
                }
            }
        }
    }

    /**
     * Function is called when the cards are deleted
     */
    private fun onCardsDeleted(jo: DeleteResponse?) {
        // On 200, each deleted card is removed from `cards`. The header is reset if it showed a
        // deleted card, and the saved default is cleared if it was deleted. Any other code shows a
        // connection error.
        if (jo == null) return
        if (jo.returnCode == 200) {

            for (item in selectedCards) {

                if (selectedCard != null && selectedCard!!._id.equals(item._id)) {
                    showAddCardButton()
                }

                if (item._id.equals(selectedCardId)) {
                    viewModel!!.clearDefaultCard()

                    selectedCardId = ""
                }
                cards.remove(item)
            }
            paymentAdapter!!.updateCards(selectedCards as ArrayList<CardModel>)
            deleteMenuItem?.isVisible = false
            selectionMode = false
            paymentAdapter!!.notifyDataSetChanged()
        } else {
            activity?.showMessage(R.string.error_connection, true)
        }
    }

    /**
     * When the card gateway is active, `cards` is replaced by the config's list; otherwise the
     * list is kept and the add-card link is hidden. Wallet gateways flagged drvApp are then
     * appended. A gateway with supported methods adds one entry per method, sorted by index.
     * Example: no cards and one plain wallet gateway give one entry, which is then auto-selected.
     */
    private fun onPaymentConfig(lp: PaymentConfig?) {
        lp?.let {
            if (viewModel!!.cardGateway()?.isActive == true) {
                tvAddNewCard.show()
                cards = lp.data as MutableList<CardModel>
            } else {
                tvAddNewCard.hide()
            }
            viewModel!!.paymentGateways()?.forEach {
                if (it.type.equals("Wallet", true) && it.drvApp) {
                    if (it.gateway.equals("GCash", true)) {
                        cards.add(CardModel.createGCash())
                    } else if (it.gateway.equals("MOLPay", true)) {
                        if (it.supportedMethods != null && it.supportedMethods!!.isNotEmpty()) {
                            if (it.supportedMethods!!.size > 1) {
                                Collections.sort(it.supportedMethods, IndexComparator())
                            }
                            for (i in it.supportedMethods!!)
                                cards.add(CardModel.createMolPayMethod(it, i))
                        } else {
                            cards.add(CardModel.createMolPay())
                        }
                    } else {
                        cards.add(CardModel.createWallet(it))
                    }
                }
            }

            setupBottomSheet()
            if (cards.size == 1) {
                selectedCard = cards[0]
                selectedCardId = selectedCard!!._id
                updateCardView()
            }
        }
    }

    /**
     * Orders payment options by ascending index, so method entries follow their index order.
     */
    internal class IndexComparator : Comparator<PaymentOption> {
        override fun compare(emp1: PaymentOption, emp2: PaymentOption): Int {
            return compareValues(emp1.index, emp2.index)
        }
    }

    /**
     * Listeners and observers are registered before the load calls that feed them.
     */
    @SuppressLint("InflateParams")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setConfirmEnabled(false)

        // With no cards, onBackPressed first resets the sheet state and title before the add-card
        // screen opens.
        tvAddNewCard.onClick {
            if (cards.size == 0) {
                onBackPressed()
            }
            openAddCard()
        }
        // Type 6 entries top up through the third-party request with empty data3ds; all others are
        // charged with the card JSON.
        btnConfirm.onClick {
            if (selectedCard?.type == 6) {
                val param = buildPaymentMap("")
                viewModel!!.topUpByThirdParty(param)
            } else {
                val param = buildPaymentJson()
                viewModel!!.topUpByCard(param)
            }
        }

        edtAmount.onTextChanged {
            validateFields()
        }
        edtPhone.onTextChanged {
            validateFields()
        }
        edtEmail.onTextChanged {
            validateFields()
        }

        // paymentConfig is assigned after onPaymentConfig, so code running inside that call still
        // sees the previous config.
        viewModel!!.paymentConfigData().observe(
            viewLifecycleOwner,
            Observer { lp ->
                onPaymentConfig(lp)
                paymentConfig = lp
            }
        )

        viewModel!!.chargeResult().observe(
            viewLifecycleOwner,
            Observer { er ->
                handleChargeResult(er)
            }
        )

        viewModel!!.deleteCardsResult().observe(
            viewLifecycleOwner,
            Observer { jo ->
                onCardsDeleted(jo)
            }
        )

        viewModel!!.walletInfo().observe(
            viewLifecycleOwner,
            Observer { nr ->
                nr?.let { wi ->
                    updateWalletHint(wi.response!!.creditWallet!!)
                    // updateWalletHint has already set currencyCode from this wallet by the time
                    // it is stored.
                    wallet = wi.response!!.creditWallet!!
                }
            }
        )

        viewModel!!.defaultValues().observe(
            viewLifecycleOwner,
            Observer { data ->
                if (data != null && data.size > 0) {
                    // Each preset becomes a button of equal weight, so the buttons share the row's
                    // width.
                    for (entry in data) {

                        llDefaultValue.show()
                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            1.0f
                        )
                        // Layout params take pixels, so this margin is 20 px rather than dp.
                        params.marginEnd = 20
                        val button = layoutInflater.inflate(R.layout.default_value_view, null, false) as Button
                        button.layoutParams = params

                        // The entry's value in the wallet's currency (else its first) is used,
                        // truncated: 25.9 becomes a button labelled 25.
                        val value = (entry.values!!.firstOrNull { it.currencyISO == currencyCode } ?: entry.values!!.get(0)).value.toInt()

                        // Because each pass shows the row first, the row ends up hidden only when
                        // the last entry's value is zero or less.
                        if (value > 0) {
                            button.text = value.toString()
                            llDefaultValue.addView(button)
                            button.onClick {
                                // Filling the field fires its text listeners, so validation and
                                // the bonus debounce run as if the user had typed.
                                edtAmount.setText((it as TextView).text.toString())
                                edtAmount.setSelection((it as TextView).text.length)
                            }
                        } else {
                            llDefaultValue.hide()
                        }
                    }
                }
            }
        )

        viewModel!!.thirdPartyResult().observe(
            viewLifecycleOwner,
            Observer { cr ->
                handleTopUpResult(cr)

            }
        )

        viewModel!!.bonusInfo().observe(
            viewLifecycleOwner,
            Observer { on ->
                on?.let {
                    showBonus(it)
                }
            }
        )

        wallet = initialWallet
        // With a usable injected wallet the hint is filled right away; otherwise loadWallet
        // delivers it later through walletInfo.
        if (wallet != null && wallet.hashCode() != 0) {

            updateWalletHint(wallet!!)
        } else {
            viewModel!!.loadWallet()
        }
        // currencyCode is filled at this point only when the injected wallet path has run;
        // otherwise it is still empty.
        viewModel!!.loadDefaultValues(currencyCode!!)
        viewModel!!.loadPaymentConfig()
        // Requests bonus info with no amount; typed amounts request it again through the debounce.
        viewModel!!.loadBonus(null)

        // A second listener on the amount field, so each change both validates and restarts the
        // bonus timer.
        edtAmount.onTextChanged {
            restartAmountDebounce()
        }
    }

    /**
     * Example: a minimum of 10 and a maximum of 100 give "Amount (10 - 100)" with formatted
     * amounts. A missing or zero maximum gives the form "Amount (minimum: 10)".
     */
    private fun updateWalletHint(wallet: AccountInfo) {
        currencyCode = wallet.creditWallet!!.currencyISO
        val minValue = CurrencyFormatter.format(wallet.minimum!!.currencyISO, wallet.minimum!!.value)
        if (wallet.maximum != null && wallet.maximum!!.value > 0) {

            val maxValue = CurrencyFormatter.format(wallet.maximum!!.currencyISO, wallet.maximum!!.value)
            tilAmount.hint = String.format("%s (%s - %s)", getString(R.string.amount), minValue, maxValue)
        } else {
            tilAmount.hint = String.format(
                "%s (%s: %s)", getString(R.string.amount), getString(R.string.minimum).lowercase(Locale.US), minValue
            )
        }
    }

    // Requests the bonus for the entered amount one second after it was typed
    private fun scheduleAmountUpdate() {
        val s = edtAmount.text
        if (!s.isNullOrEmpty()) {
            // `s` is the live Editable, so the text is read when the timer fires and reflects the
            // latest input.
            timerDisposable = Observable.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ viewModel!!.loadBonus(s.toString().toDouble()) }, ErrorLogger)
        }
    }

    // Cancels a still running timer before starting a new one
    private fun restartAmountDebounce() {
        // A finished timer is already disposed, so only a pending one is cancelled.
        if (timerDisposable != null && !timerDisposable!!.isDisposed) {
            timerDisposable?.dispose()
        }
        scheduleAmountUpdate()
    }

    /**
     * Marks an entry as chosen and validates with the previous isMolPay. The later setText calls
     * on phone and email validate again through their text listeners.
     */
    private fun updateCardView() {
        hasCardSelected = true
        validateFields()

        val credit = selectedCard?.cardMask!!
        val cardBrand = selectedCard?.gateway


        if (selectedCard?.type != null && 6 == selectedCard?.type) {
            // With no wallet gateway config, it returns here and leaves the mask, icon and phone
            // fields unchanged.
            val gatewayConfig = viewModel!!.walletGateway() ?: return
            val gatewayName = cardBrand
            val chargeAmount = gatewayConfig.chargeExtraAmount.toString()
            val chargeType = gatewayConfig.chargeExtraType

            // The two fee strings take the amount and the gateway name in opposite orders.
            if (chargeType == "discount") {
                tvDiscountExtra.show()
                tvDiscountExtra.text = getString(R.string.topup_wallet_charge_discount_fee, chargeAmount, gatewayName)
            } else if (chargeType == "extra") {
                tvDiscountExtra.show()
                tvDiscountExtra.text = getString(R.string.topup_wallet_charge_extra_fee, gatewayName, chargeAmount)
            } else {
                tvDiscountExtra.hide()
            }
        } else {
            tvDiscountExtra.hide()
        }

        // Type 6 entries and masks of four characters or fewer are shown as they are; longer ones
        // keep the last four, so "123456789012" becomes "*9012".
        if (selectedCard?.type != null && 6 == selectedCard?.type ||
            credit.length <= 4
        ) {
            tvCardMask.text = credit
        } else {
            val creditMasked = "*" + credit.substring(credit.length - 4, credit.length)
            tvCardMask.text = String.format(Locale.US, "%s", creditMasked)
        }

        if (selectedCard?.isSupportMethod == true) {
            // The logo is loaded from the base URL plus the entry's logo, with "null" appended
            // when the logo is missing.
            Glide.with(context)
                .load(viewModel!!.logoBaseUrl() + (selectedCard?.logo ?: "null"))
                .into(imvCardType)
        } else {
            imvCardType.setImageDrawable(
                ContextCompat.getDrawable(
                    requireActivity(),
                    getCardIcon(
                        selectedCard?.cardType
                    )
                )
            )
        }

        // This comparison is case-sensitive, unlike the lowercase match in getCardIcon.
        if (selectedCard?.cardType.equals("MOLPay")) {
            tilPhone.show()
            tilEmail.show()
            isMolPay = true
            val auth = viewModel!!.userInfo()
            edtPhone.hint = getString(R.string.phone) + " *"
            edtEmail.hint = getString(R.string.email) + " *"
            edtPhone.setText(auth?.phoneFormat?.full ?: "")
            edtEmail.setText(auth?.email ?: "")
        } else {
            isMolPay = false
            tilPhone.hide()
            tilEmail.hide()
        }
    }

    /**
     * The amount is sent exactly as typed, together with the wallet's current balance, its
     * currency and the card's local token.
     */
    private fun buildPaymentJson(): JSONObject {
        val creditCardJson = JSONObject()
        creditCardJson.put("amount", edtAmount.text.toString())
        creditCardJson.put("currentAmount", wallet!!.creditWallet!!.value)
        creditCardJson.put("currencyISO", wallet!!.creditWallet!!.currencyISO)
        creditCardJson.put("zoneId", zoneId)
        creditCardJson.put("localToken", selectedCard!!.localToken)
        return creditCardJson
    }

    /**
     * Builds the third-party request; gateway and parameter are added only when the selected entry
     * has non-empty values.
     */
    private fun buildPaymentMap(data: String): HashMap<String, Any> {
        val creditCardData: HashMap<String, Any> = HashMap()

        creditCardData["data3ds"] = data
        creditCardData["osType"] = "Android " + Build.VERSION.RELEASE
        creditCardData["appVersion"] = "4.6.5300"
        creditCardData["amount"] = edtAmount.text.toString()
        creditCardData["currentAmount"] = wallet!!.creditWallet!!.value
        creditCardData["currencyISO"] = wallet!!.creditWallet!!.currencyISO!!
        creditCardData["email"] = edtEmail.text.toString()
        creditCardData["phone"] = edtPhone.text.toString()

        if (!selectedCard?.gateway.isNullOrEmpty()) creditCardData["gateway"] = selectedCard?.gateway!!
        if (!selectedCard?.parameter.isNullOrEmpty()) creditCardData["parameter"] = selectedCard?.parameter!!

        return creditCardData
    }

    /**
     * Code 200 posts NotifyEvent(true, "topup") and closes the screen. Code 113 sets up Stripe
     * with the config's key and confirms the returned client secret, and that result arrives in
     * onActivityResult. Other codes look up an error string, skip when it is empty and append any
     * server message in parentheses.
     */
    private fun handleChargeResult(model: ChargeResult?) {
        if (model == null) return
        when (model.returnCode) {
            476 -> {
                activity?.showAlert(R.string.amount_invalid)
            }
            200 -> {
                bus.post(NotifyEvent(true, "topup"))
                requireActivity().finish()
            }
            525 -> {
                activity?.showAlert(R.string.error_server_unavailable)
            }
            113 -> {
                val stripeData = PaymentInfo()
                stripeData.stripe = paymentConfig?.stripe

                val stripeKey = stripeData.getKey(false)
                if (stripeKey.isNullOrEmpty()) {
                    requireActivity().showMessage(R.string.error_415, false)
                    return
                }
                PaymentConfiguration.init(requireContext(), stripeKey)

                stripe = Stripe(
                    requireContext(), PaymentConfiguration.getInstance(requireContext()).publishableKey
                )
                val paymentIntentClientSecret = model.clientSecret

                StripeHelper.confirmPayment(this@TopUpFragment, stripe!!, paymentIntentClientSecret!!)
            }
            else -> {
                val content = getString(ErrorCode.getErrorCode(model.returnCode))
                if (content.isEmpty()) return
                val message = if (TextUtils.isEmpty(model.message)) {
                    content
                } else {
                    String.format(Locale.getDefault(), "%s (%s)", content, model.message)
                }
                activity?.showPopup(message)
            }
        }
    }

    /**
     * Code 200 with a URL either opens a deeplink in an outside app or opens the third-party
     * screen with request code 102; without a URL it counts as done. Code 518 closes the screen
     * only when a transaction id is present.
     */
    private fun handleTopUpResult(cr: ThreeDsRequest) {
        when (cr.returnCode) {
            200 -> {
                cr.response?.let {
                    if (!it.url.isNullOrEmpty()) {
                        if (it.isDeeplink) {
                            val u = Uri.parse(it.url)
                            val i = Intent(Intent.ACTION_VIEW, u)
                            startActivity(i)
                            return
                        }
                        startActivityForResult(ThirdPartyActivity.createIntent(requireContext(), it), 102)
                        return
                    }
                }
                bus.post(NotifyEvent(true, "topup"))
                requireActivity().finish()
            }
            518 -> {
                cr.response?.let {
                    if (it.transactionId.isNullOrEmpty()) return
                    bus.post(NotifyEvent(false, cr.response!!.transactionId!!, true))
                    requireActivity().finish()
                }
            }
            525 -> {
                activity?.showAlert(R.string.error_server_unavailable)
            }
            else -> {
                if (cr.response?.message == null) {
                    requireActivity().showMessage(
                        ErrorCode.getErrorCode(cr.returnCode), true
                    )
                } else {
                    val message = String.format(
                        "%s (%s)", getString(ErrorCode.getErrorCode(cr.returnCode)), cr.response?.message
                    )
                    requireActivity().showTextMessage(message, true)
                }
            }
        }
    }

    /**
     * The delete item starts hidden and is shown once a long press begins selection.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.action_delete, menu)
        deleteMenuItem = menu.findItem(R.id.actionDelete)
        deleteMenuItem!!.isVisible = false
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem) = if (item.itemId == R.id.actionDelete) {
        deleteSelectedCards()
        true
    } else super.onOptionsItemSelected(item)

    /**
     * Matching relies on CardModel equality. Removing the last picked card hides the delete item
     * and leaves selection mode.
     */
    private fun toggleCardSelection(position: Int) {
        val creditCard = cards[position]
        if (selectedCards.contains(creditCard)) {
            selectedCards.remove(creditCard)
        } else {
            selectedCards.add(creditCard)
        }
        (lvPaymentMethods.adapter as ListCardAdapter).updateSelection(selectedCards)
        deleteMenuItem?.isVisible = selectedCards.size > 0
        selectionMode = selectedCards.size > 0
    }

    /**
     * An amount that does not parse is formatted as 0.0 in the bonus text.
     */
    private fun showBonus(it: CashWalletInfo2) {
        if (it.bonus > 0.0) {
            val amount = CurrencyFormatter.format(currencyCode, edtAmount.text.toString().toDoubleOrNull() ?: 0.0)
            val bonus = CurrencyFormatter.format(currencyCode, it.bonus)
            tvBonusAmount.text = HtmlCompat.fromHtml(
                getString(R.string.pay_x_get_x, amount, bonus),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
            tvBonusAmount.show()
        } else {
            tvBonusAmount.hide()
        }

        if (it.description.length > 0) {
            tvDescription.show()
            tvDescription.text = it.description
        } else {
            tvDescription.hide()
        }

        if (it.banner.length > 0) {
            Glide.with(context).load(it.banner).asBitmap().into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(bitmap: Bitmap?, transition: GlideAnimation<in Bitmap>?) {
                    // Skips the update when the fragment's view is gone by the time the image
                    // arrives.
                    if (bitmap == null || view == null) return
                    modifyBanner(bitmap)
                }
            })
        } else {
            imvBanner.hide()
        }


    }


    /**
     * The banner spans the screen width at one third of its height; a 1080 px wide screen gives
     * 360 px.
     */
    private fun modifyBanner(bitmap: Bitmap) {
        imvBanner.show()
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val i = screenWidth / 3
        imvBanner.layoutParams.height = i
        imvBanner.layoutParams.width = screenWidth
        val d = BitmapDrawable(resources, bitmap)
        imvBanner.background = d
    }

    /**
     * Matches the lowercase brand name; a null or unknown brand falls back to the Visa icon.
     */
    private fun getCardIcon(brand: String?): Int {
        if (brand == null) return R.drawable.ic_visa_round
        when (brand.lowercase(Locale.US)) {
            "gcash" -> return R.drawable.ic_gcash
            "master", "mastercard" -> return R.drawable.ic_master_round
            "amex", "americanexpress", "american express" -> return R.drawable.ic_amex_round
            "visa" -> return R.drawable.ic_visa_round
            "jcb" -> return R.drawable.ic_jcb_round
            "verve" -> return R.drawable.ic_verve_round
            "discover" -> return R.drawable.ic_discover_round
            "diners club" -> return R.drawable.ic_dinner_club_round
            "molpay" -> return R.drawable.ic_razer_pay
            else -> return R.drawable.ic_visa_round
        }
    }

    /**
     * Closes the screen only for events whose `from` is "notify"; all others are ignored.
     */
    @Subscribe
    fun onNotifyEvent(event: NotifyEvent) {
        if ("notify" != event.from) return
        activity?.finish()
    }

}
