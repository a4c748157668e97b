/*
 * Each server call publishes into its own private LiveData, and screens observe it through the
 * matching getter function. Every request runs in viewModelScope and carries fleetId and userId,
 * with a blank userId when it is null. Wallet, payment set-up, card deletion and charge failures
 * go to showError. Suggested amounts and bonus failures instead publish null. Only the two charge
 * calls show and hide the loading indicator.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Top-up of the driver's credit wallet: the payment set-up and saved cards, suggested amounts, the
 * bonus for an amount, and the charge by card or through a wallet gateway's page.
 */
class TopUpViewModel @Inject constructor() : AppViewModel() {

    /**
     * Kept private; screens observe these only through the functions below.
     */
    private val paymentConfig = MutableLiveData<PaymentConfig?>()
    private val charge = MutableLiveData<ChargeResult?>()
    private val deleteResult = MutableLiveData<DeleteResponse?>()
    private val wallet = MutableLiveData<CashWalletData?>()
    private val defaults = MutableLiveData<List<TopUpValue>?>()
    private val thirdParty = MutableLiveData<ThreeDsRequest>()
    private val bonus = MutableLiveData<CashWalletInfo2?>()

    fun paymentConfigData(): MutableLiveData<PaymentConfig?> = paymentConfig
    fun chargeResult(): MutableLiveData<ChargeResult?> = charge
    fun deleteCardsResult(): MutableLiveData<DeleteResponse?> = deleteResult
    fun walletInfo(): MutableLiveData<CashWalletData?> = wallet
    fun defaultValues(): MutableLiveData<List<TopUpValue>?> = defaults
    fun thirdPartyResult(): MutableLiveData<ThreeDsRequest> = thirdParty
    fun bonusInfo(): MutableLiveData<CashWalletInfo2?> = bonus

    /** Base address of the payment method logos. */
    fun logoBaseUrl(): String? = repository.getPaymentLogoUrl()

    /** The fleet's credit card gateway. */
    fun cardGateway(): SavedCard? = repository.getCardType("credit")

    /** Every payment gateway set for the fleet. */
    fun paymentGateways(): List<GatewaySetting>? = repository.getPaymentGateways()

    /** The active wallet gateway, with its extra charge or discount. */
    fun walletGateway(): GatewaySetting? =
        paymentGateways()?.firstOrNull { it.type.equals("Wallet", true) && it.drvApp }

    fun userInfo(): UserProfile? = repository.getDriverProfile()

    fun saveSelectedCard(cardId: String) {
        repository.saveDefaultCard(cardId)
    }

    fun clearDefaultCard() {
        repository.saveDefaultCard("")
    }

    /**
     * Builds a new map on each call, so callers may add their own keys without affecting other
     * requests.
     */
    private fun accountParams(): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        params["fleetId"] = fleetId
        params["userId"] = userId ?: ""
        return params
    }

    /**
     * No loading indicator is shown here; a failure goes to showError.
     */
    fun loadWallet() {
        viewModelScope.launch {
            try {
                wallet.value = repository.getWalletBalance(accountParams())
            } catch (e: Throwable) {
                showError(e)
            }
        }
    }

    /** Suggested amounts; only entries priced in currencyISO are kept when it is given. */
    fun loadDefaultValues(currencyISO: String) {
        viewModelScope.launch {
            try {
                // With currencyISO "USD", an entry is kept only if one of its values is priced in
                // USD. Entries whose values are null are dropped, because any() on null yields
                // null, which is not true. An empty currencyISO keeps every entry.
                val values = repository.getDefaultTopUpValue(fleetId)
                defaults.value = if (currencyISO.isEmpty()) values
                else values.filter { entry -> entry.values?.any { it.currencyISO == currencyISO } == true }
            } catch (e: Throwable) {
                // A failure publishes null, which differs from an empty filtered list.
                defaults.value = null
            }
        }
    }

    fun loadPaymentConfig() {
        // This request takes a JSONObject rather than the map used by the other calls.
        val data = JSONObject()
        data.put("fleetId", fleetId)
        data.put("userId", userId ?: "")
        viewModelScope.launch {
            try {
                paymentConfig.value = repository.getListCard(data)
            } catch (e: Throwable) {
                showError(e)
            }
        }
    }

    /** The bonus for topping up amount; null asks for the fleet's bonus text only. */
    fun loadBonus(amount: Double?) {
        val params = accountParams()
        // The amount key is added only when an amount is given; with null the key is left out.
        if (amount != null) params["amount"] = amount
        viewModelScope.launch {
            try {
                bonus.value = repository.getBonusTopUp(params)
            } catch (e: Throwable) {
                // A failure publishes null and shows no error.
                bonus.value = null
            }
        }
    }

    fun deleteCards(cards: JSONArray) {
        val data = JSONObject()
        data.put("fleetId", fleetId)
        data.put("userId", userId ?: "")
        data.put("cards", cards)
        viewModelScope.launch {
            try {
                deleteResult.value = repository.deleteListCreditToken(data)
            } catch (e: Throwable) {
                showError(e)
            }
        }
    }

    fun topUpByCard(card: JSONObject) {
        // Writes fleetId and userId into the caller's own object, so that object carries them
        // after the call.
        card.put("fleetId", fleetId)
        card.put("userId", userId ?: "")
        showLoading()
        viewModelScope.launch {
            try {
                charge.value = repository.topUpDriverBalance(card)
            } catch (e: Throwable) {
                showError(e)
            } finally {
                // In finally, so the loading indicator goes away whether the charge succeeds or
                // fails.
                hideLoading()
            }
        }
    }

    fun topUpByThirdParty(params: HashMap<String, Any>) {
        // Added after the caller's fields, so any fleetId or userId the caller put in is
        // overwritten.
        params.putAll(accountParams())
        showLoading()
        viewModelScope.launch {
            try {
                thirdParty.value = repository.topUpGCash(params)
            } catch (e: Throwable) {
                showError(e)
            } finally {
                hideLoading()
            }
        }
    }
}
