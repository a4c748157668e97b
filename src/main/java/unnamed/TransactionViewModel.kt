/*
 * Each call publishes the whole reply for one page of cash wallet history, and the observer reads
 * its list and merges pages itself. A failure publishes null in the same stream, so the screen can
 * tell a failed page from an empty one.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Pages through the cash wallet's history, filtered by transaction type ("all", ...). A failed
 * page is published as null.
 */
class TransactionViewModel @Inject constructor() : AppViewModel() {

    private val transactionHistory = MutableLiveData<TransactionHistoryResponse?>()

    fun getTransactionHistory(): MutableLiveData<TransactionHistoryResponse?> = transactionHistory

    fun getShowTransactionDetails(): Boolean = repository.isTransactionDetailShown()

    fun loadTransactions(offset: Int, limit: Int, filters: ArrayList<String>) {
        val params = HashMap<String, Any>()
        params["fleetId"] = fleetId
        params["driverId"] = userId ?: ""
        params["from"] = offset
        params["size"] = limit
        // The filter list is sent as the transactionType array exactly as given.
        params["transactionType"] = filters
        viewModelScope.launch {
            try {
                transactionHistory.value = repository.getCashWalletHistory(params)
            } catch (e: Throwable) {
                // Unlike TransactionHistoryViewModel, no error stream is used here; null signals
                // the failure.
                transactionHistory.value = null
            }
        }
    }
}
