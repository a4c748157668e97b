/*
 * loadWallets asks the repository for the wallet balance of the current fleet and user, then posts
 * it to walletLiveData for the screen to observe.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Loads the driver's wallets (credit and cash) for the wallets overview.
 */
class ListWalletsViewModel @Inject constructor() : AppViewModel() {

    val walletLiveData = MutableLiveData<CashWalletData?>()

    fun loadWallets() {
        val params = HashMap<String, Any>()
        params["fleetId"] = fleetId
        params["userId"] = userId ?: ""
        showLoading()
        viewModelScope.launch {
            try {
                // On failure the previous value stays and the error is shown. The finally block
                // hides the loading indicator either way.
                walletLiveData.value = repository.getWalletBalance(params)
            } catch (e: Throwable) {
                showError(e)
            } finally {
                hideLoading()
            }
        }
    }
}
