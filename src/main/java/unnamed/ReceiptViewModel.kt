package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/**
 * Pages of the driver's finished trips (transport, intercity or delivery) for the history tabs.
 */
class ReceiptViewModel @Inject constructor() : AppViewModel() {
    val receipts = LiveData2<ReceiptListResponse>()
    val errors = LiveData2<Any>()

    val is24Hour: Boolean
        get() = repository.is24HourFormat()

    /**
     * Asks for `limit` receipts starting at `offset` of the given booking type; each page is
     * posted to [receipts], a failure to [errors].
     */
    fun loadReceipts(offset: Int, limit: Int, type: String) {
        val headers = repository.headers
        val params = HashMap<String, Any>()
        params["userId"] = headers["userId"] ?: ""
        params["fleetId"] = headers["fleetId"] ?: ""
        params["offset"] = offset
        params["limit"] = limit
        params["type"] = type
        ViewUtils.launch(viewModelScope, { repository.getReceipt(params) }, {
            receipts.value = it
        }, onError = {
            errors.value = it
            clearError()
        })
    }
}
