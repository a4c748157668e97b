package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Adds a payment card: sends the card to the server (which tokenises it with the fleet's gateway)
 * and, for Stripe, first asks for a payment client secret.
 */
class AddCardViewModel @Inject constructor() : AppViewModel() {

    private val responseLiveData = MutableLiveData<ApiResponse3?>()

    /** Carries the Stripe client secret, or "" when none could be had. */
    private val errorLiveData = MutableLiveData<String?>()

    fun getResponseLiveData(): MutableLiveData<ApiResponse3?> = responseLiveData

    fun getErrorLiveData(): MutableLiveData<String?> = errorLiveData

    fun getGatewayConfig(): GatewayConfig? = repository.getGatewayConfig()

    /** The fleet's Stripe publishable key, the test one when test is true. */
    fun getPublishableKey(test: Boolean): String? = repository.getStripeKeys()?.let {
        if (test) it.testPublicKey else it.publicKey
    }

    fun isZoneIdRequired(): Boolean = repository.isZoneIdRequired()

    fun getSavedEmail(): String? = repository.getCardEmail()

    fun saveLastEmail(email: String) {
        repository.saveCardEmail(email)
    }

    fun requestClientSecret() {
        val params = HashMap<String, Any>()
        params["fleetId"] = fleetId
        params["userId"] = userId ?: ""
        showLoading()
        viewModelScope.launch {
            try {
                errorLiveData.value = repository.getClientSecret(params).clientSecret ?: ""
            } catch (e: Throwable) {
                errorLiveData.value = ""
            } finally {
                hideLoading()
            }
        }
    }

    /** Sends the card; withLoading shows the progress until the answer comes. */
    fun submitRequest(withLoading: Boolean, body: JSONObject) {
        body.put("fleetId", fleetId)
        body.put("userId", userId ?: "")
        if (withLoading) showLoading()
        viewModelScope.launch {
            try {
                responseLiveData.value = repository.createCreditToken(body)
            } catch (e: Throwable) {
                showError(e)
            } finally {
                if (withLoading) hideLoading()
            }
        }
    }
}
