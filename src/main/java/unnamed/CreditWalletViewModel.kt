/*
 * Fetches the wallet balance for the current fleet and user and publishes its credit wallet part
 * through creditWalletLiveData. Errors go to showError and leave the last value in place.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Keeps the credit wallet's balance fresh for the credit wallet screen.
 */
class CreditWalletViewModel @Inject constructor() : AppViewModel() {

    val creditWalletLiveData = MutableLiveData<AccountInfo?>()

    fun loadWallet() {
        val params = HashMap<String, Any>()
        params["fleetId"] = fleetId
        // A missing user id is sent as an empty string.
        params["userId"] = userId ?: ""
        viewModelScope.launch {
            try {
                val wallets = repository.getWalletBalance(params)
                creditWalletLiveData.value = wallets.response?.creditWallet
            } catch (e: Throwable) {
                showError(e)
            }
        }
    }
}
