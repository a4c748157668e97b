package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Transfers cash wallet money to the bank account ("bankAccount") or to the credit wallet
 * ("creditWallet").
 */
class WithdrawViewModel @Inject constructor() : AppViewModel() {

    val withdrawResult = MutableLiveData<WithdrawResult?>()

    /** The fleet's banking settings, e.g. whether drivers may enter their bank account. */
    val bankingSetting: BankingSetting?
        get() = repository.getBankingSetting()

    fun withdraw(amount: Double, currencyISO: String, method: String) {
        val params = HashMap<String, Any>()
        params["fleetId"] = fleetId
        params["userId"] = userId ?: ""
        params["amount"] = amount
        params["currencyISO"] = currencyISO
        params["requestType"] = method
        showLoading()
        viewModelScope.launch {
            try {
                withdrawResult.value = repository.withdraw(params)
            } catch (e: Throwable) {
                showError(e)
            } finally {
                hideLoading()
            }
        }
    }
}
