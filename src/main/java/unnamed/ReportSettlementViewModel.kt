/*
 * Builds the settlement report request from the repository's fleetId and userId headers plus the
 * currency and page window. It publishes the answer in settlementHistory, or the failure in
 * errors, so the fragment can tell them apart.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/**
 * Pages of the driver's settlement history in one currency.
 */
class ReportSettlementViewModel @Inject constructor() : AppViewModel() {
    val settlementHistory = LiveData2<SettlementHistoryResponse>()
    val errors = LiveData2<Any>()

    fun loadSettlementHistory(currencyISO: String, offset: Int, limit: Int) {
        val headers = repository.headers
        val params = HashMap<String, Any>()
        // Missing headers are sent as empty strings; the userId header is sent as driverId.
        params["fleetId"] = headers["fleetId"] ?: ""
        params["driverId"] = headers["userId"] ?: ""
        params["currencyISO"] = currencyISO
        params["offset"] = offset
        params["limit"] = limit
        ViewUtils.launch(viewModelScope, { repository.getSettlementReport(params) }, {
            settlementHistory.value = it
        }, onError = {
            errors.value = it
            clearError()
        })
    }

    val is24HourFormat: Boolean
        get() = repository.is24HourFormat()
}
