/*
 * Fetches a page of fare report detail and emails a report, publishing each outcome through
 * LiveData2 fields the screen observes. Both requests are built by FleetService and run through
 * ViewUtils.launch in viewModelScope, so they are cancelled with the view model. The read-only
 * properties forward repository values as they stand.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class ReportFareDetailViewModel @Inject constructor() : AppViewModel() {
    val reportDetail = LiveData2<ReportDetail>()
    val notAllowed = LiveData2<Any>()
    val error = LiveData2<Any>()
    val emailSentMessage = LiveData2<String>()
    val exception = LiveData2<Any>()

    /**
     * Each getter reads the repository on every access; nothing is cached here.
     */
    val detailCount: Int get() = repository.timeout
    val rowCount: Int get() = repository.duration
    val totalCount: Int get() = repository.size
    val pageCount: Int get() = repository.priority
    val isAvailable: Boolean get() = repository.isCanceled
    val isRepositoryAvailable: Boolean get() = repository.isAvailable
    val isEligible: Boolean get() = repository.isCharging
    val isDriverDeductionEnabled: Boolean get() = repository.showDeductionInReport
    fun getReportDetail(
        startDate: String,
        endDate: String,
        paymentType: Int,
        offset: Int,
        limit: Int,
        currencyIso: String
    ) {
        val region = repository.region
        // A null bookLabel throws here, before any query is built or sent.
        val dispatch = repository.bookLabel!!
        val query = FleetService.buildReportDetailQuery(region, dispatch, startDate, endDate, paymentType, offset, limit, currencyIso)
        ViewUtils.launch(viewModelScope, { repository.fetchLogs(query) }, {
            // Only 200 and 405 are told apart. Any other code goes to error, and so does a thrown
            // failure, before the error state is cleared.
            when (it.returnCode) {
                200 -> reportDetail.value = it
                405 -> notAllowed.value = it
                else -> error.value = it
            }
        }, onError = {
            error.value = it
            clearError()
        })
    }

    fun sendMailReport(emailSent: String, startDate: String, endDate: String, isNow: Int, currency: String) {
        // Loading is shown before the request and hidden on both the success and failure paths;
        // success publishes the address the report was sent to, not the server response.
        showLoading()
        val json = FleetService.buildMailReportJson(emailSent, startDate, endDate, isNow, currency)
        ViewUtils.launch(viewModelScope, { repository.sendVerification(json) }, {
            hideLoading()
            emailSentMessage.value = emailSent
        }, onError = {
            hideLoading()
            exception.value = it
            clearError()
        })
    }
}
