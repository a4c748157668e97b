/*
 * Loads one page of credit wallet history per loadTransactions call. Each page replaces the
 * previous value in transactions rather than being appended, so the screen has to merge the pages
 * itself. A failure puts the Throwable on error and leaves transactions as it was.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Pages through the credit wallet's history. Each page is published on its own; errors go to the
 * error stream.
 */
class TransactionHistoryViewModel @Inject constructor() : AppViewModel() {

    private val transactions = MutableLiveData<List<Transaction>?>()
    private val error = MutableLiveData<Any>()

    fun getTransactions(): MutableLiveData<List<Transaction>?> = transactions

    fun getError(): MutableLiveData<Any> = error

    fun shouldShowDetails(): Boolean = repository.isTransactionDetailShown()

    fun loadTransactions(offset: Int, limit: Int) {
        val params = HashMap<String, Any>()
        params["fleetId"] = fleetId
        params["driverId"] = userId ?: ""
        // offset and limit are sent as from and size. For example, offset 20 with limit 20 asks
        // for entries 20 to 39.
        params["from"] = offset
        params["size"] = limit
        viewModelScope.launch {
            try {
                // If the reply's list is null, null is published.
                transactions.value = repository.getListTransactionHistory(params).list
            } catch (e: Throwable) {
                error.value = e
            }
        }
    }
}
