package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONObject

/**
 * Pages of the referral earnings report for one query, and mailing that report.
 */
class ReferralReportDetailViewModel @Inject constructor() : AppViewModel() {
    val report = LiveData2<ReferralReportResponse>()
    val noResultEvent = LiveData2<Any>()
    val connectionErrorEvent = LiveData2<Any>()
    val sendMailSuccessEvent = LiveData2<String>()
    val sendMailErrorEvent = LiveData2<Any>()

    /** The query of the report; the fragment sets it as it opens, which loads the first page. */
    var referralReport: ReferralReport? = null
        set(value) {
            field = value
            if (value != null) loadReport(value)
        }

    val is24HourFormat: Boolean
        get() = repository.is24HourFormat()

    /** Loads the page the query's start and number describe. */
    fun loadReport(query: ReferralReport) {
        ViewUtils.launch(viewModelScope, { repository.getReferralReport(query.toParams()) }, {
            // 405 means the report has no rows for this query.
            if (it.returnCode == 405) noResultEvent.value = it else report.value = it
        }, onError = {
            connectionErrorEvent.value = it
            clearError()
        })
    }

    /** Has the server mail the whole report of the query to the address. */
    fun sendMail(email: String, query: ReferralReport) {
        val data = JSONObject()
        data.put("email", email)
        data.put("type", "referralEarning")
        data.put("fleetId", query.fleetId ?: "")
        data.put("referralCode", query.referralCode ?: "")
        data.put("fromDate", query.fromDate)
        data.put("toDate", query.toDate)
        data.put("currency", query.currency ?: "")
        showLoading()
        ViewUtils.launch(viewModelScope, { repository.sendMailApp(data) }, {
            hideLoading()
            sendMailSuccessEvent.value = email
        }, onError = {
            hideLoading()
            sendMailErrorEvent.value = it
            clearError()
        })
    }
}
