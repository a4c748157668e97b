/*
 * Exposes receipt display settings read straight from the shared repository and runs two network
 * calls whose results reach the screen through LiveData2 holders. Observers read the holders
 * through the get accessors. loadMenuDetail fills the menu detail holder, while sendMailReceipt
 * toggles the base loading state around its request and reports success or failure through
 * separate holders.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class ReceiptDetailViewModel @Inject constructor() : AppViewModel() {
    private val menuDetailResult = LiveData2<MenuDetailResponse>()
    private val loadingState2 = LiveData2<Boolean>()
    private val errorEvent = LiveData2<Any>()
    /**
     * Carries the address that was passed to sendMailReceipt, and is set only after that request
     * succeeds.
     */
    private val mailSentResult = LiveData2<String>()

    fun getItemCount(): Int = repository.maxCount

    fun getFleetName(): String? = repository.nickname

    fun getMenuDetail(): LiveData2<MenuDetailResponse> = menuDetailResult
    fun getLoading2(): LiveData2<Boolean> = loadingState2
    fun getError(): LiveData2<Any> = errorEvent
    fun getMailSent(): LiveData2<String> = mailSentResult

    fun loadMenuDetail(menuData: DeliveryInfo.MenuData, currencyISO: String) {
        // Both values go to the repository call as they are; neither currencyISO nor selectedItems
        // is checked here.
        val params = hashMapOf<String, Any>().apply {
            put("currency", currencyISO)
            put("items", menuData.selectedItems)
        }
        // A failed request is reported through menuDetailResult.clearValue(), not errorEvent, so menu
        // failures reach the detail observer.
        viewModelScope.launch(
            call = { repository.fetchWallet(params) },
            onSuccess = { menuDetailResult.setValue(it) },
            onError = {
                menuDetailResult.clearValue()
                clearError()
            }
        )
    }

    fun showLoading2() = loadingState2.setValue(true)

    fun sendMailReceipt(email: String, bookId: String, lang: Int) {
        // hideLoading runs in both the success and the error callback, so the indicator shown here
        // is cleared whichever way the request ends.
        showLoading()
        val param = BankInfoRequest.createMailReceipt(email, bookId, lang)
        viewModelScope.launch(
            call = { repository.sendVerification(param) },
            onSuccess = {
                hideLoading()
                mailSentResult.setValue(email)
            },
            onError = {
                hideLoading()
                errorEvent.setValue(it)
                clearError()
            }
        )
    }

    fun getDecimalScale(): Int = repository.size
    fun getTimeZone(): String? = repository.timeZone
    fun getImageServerUrl(): String = repository.photo
    fun getTimeFormat(): Boolean = repository.is24HourFormat()
    fun getSupportEmail(): String? = repository.supportEmail
    fun isTipEnabled(): Boolean = repository.isGranted
    fun isCanceled(): Boolean = repository.isCanceled
    fun isTaxIncluded(): Boolean = repository.isVerified
}
