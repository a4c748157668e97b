package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Cash wallet screen: the wallets with their balances, the wallet's description and banner, and
 * the fleet's transfer settings.
 */
class CashWalletViewModel @Inject constructor() : AppViewModel() {

    private val walletLiveData = MutableLiveData<CashWalletData?>()
    private val infoLiveData = MutableLiveData<CashWalletInfo2?>()

    fun getWalletLiveData(): MutableLiveData<CashWalletData?> = walletLiveData

    fun getInfoLiveData(): MutableLiveData<CashWalletInfo2?> = infoLiveData

    /** Whether cash may go to the credit wallet or to a bank account; null when unknown. */
    fun getTransferConfig(): TransferConfig? = repository.getTransferConfig()

    fun fetchData() {
        val params = HashMap<String, Any>()
        params["fleetId"] = fleetId
        params["userId"] = userId ?: ""
        viewModelScope.launch {
            try {
                walletLiveData.value = repository.getWalletBalance(params)
            } catch (e: Throwable) {
                showError(e)
            }
        }
    }

    fun loadInfo() {
        val params = HashMap<String, Any>()
        params["fleetId"] = fleetId
        params["userId"] = userId ?: ""
        viewModelScope.launch {
            try {
                infoLiveData.value = repository.getCashWalletInfo(params)
            } catch (e: Throwable) {
                infoLiveData.value = null
            }
        }
    }
}
