/*
 * Loads, saves, removes and uploads bank payout details through `repository`, and publishes each
 * result on one of the `LiveData2` fields for the screen to observe. Each request method calls
 * `showLoading` before it starts, and every path through its callbacks calls `hideLoading`.
 * Failures become null results rather than thrown errors. The gateway name sent in request headers
 * comes from `resolveWalletGateway` or `creditGateway`, and both fall back to "Stripe".
 * `checkRequiredFields` also runs by itself when a context attaches while `isEnabled` is true.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BankingInfoViewModel @Inject constructor(): AppViewModel() {
    val requiredFields = LiveData2<BankVerificationState>()
    val walletInfo = LiveData2<BankInfoResponse>()
    val updateResult = LiveData2<SaveBankResponse>()
    val removeResult = LiveData2<Any>()
    val uploadResult = LiveData2<DocumentFiles>()


    val payoutSettings get() = repository.getOperator()

    /**
     * Yields "Stripe" when there is no credit card type or its gateway is null.
     */
    val creditGateway get() = repository.getCardType("credit")?.gateway ?: "Stripe"

    fun getBankInfo() = repository.getCache()
    val driverProfile get() = repository.getDriverProfile()
    val userProfile get() = repository.getDriverProfile()
    /**
     * Takes the roles entry at 1, and an empty string when that entry is null.
     */
    val fleetName get() = repository.getRoles()[1] ?: ""

    fun checkRequiredFields() {
        showLoading()
        val headers = hashMapOf<String, Any>()
        headers["gateway"] = resolveWalletGateway()
        headers["fleetId"] = repository.getRegion()
        headers["appName"] = "exampletaxi_d"
        viewModelScope.launch {
            // Each call is wrapped on its own, so a failure in one still lets the other run, and
            // the failed one is published as null.
            val info = kotlin.runCatching { repository.fetchAccount(headers) }.getOrNull()
            val fields = kotlin.runCatching { repository.fetchSummaries(hashMapOf()) }.getOrNull()
            withContext(Dispatchers.Main) {
                hideLoading()
                walletInfo.value = info
                requiredFields.value = fields
            }
        }
    }

    fun getBankingStatus(enabled: Boolean): String {
        return repository.getFormattedValue(enabled)
    }

    // An active wallet gateway other than GCash wins; otherwise the credit gateway is used.
    fun resolveWalletGateway(): String {
        val walletCard = repository.getCardType("Wallet")
            ?.takeIf { card -> card.isActive && !"GCash".equals(card.gateway, ignoreCase = true) }
        // Example: an active wallet whose gateway is "gcash" is rejected, whatever its case, so
        // the credit gateway is used, and "Stripe" if that is null too.
        val gateway = if (walletCard != null) walletCard.gateway else repository.getCardType("credit")?.gateway
        return gateway ?: "Stripe"
    }

    fun updateBankingInfo(bankInfoUpdate: BankInfoRequest) {
        showLoading()
        val request = BankInfoRequest.toMap(repository.getRegion(), bankInfoUpdate)
        // On error the stored error is cleared and null is posted, so observers still get a
        // result.
        launchRequest(viewModelScope, {
            repository.fetchGroups(request)
        }, {
            // Only a 200 return code copies the submitted details into the stored contact, but the
            // response is posted either way.
            if (it.returnCode == 200) {
                repository.updateContact(bankInfoUpdate.bankName, bankInfoUpdate.accountHolder, bankInfoUpdate.accountNumber, bankInfoUpdate.routingNumber, bankInfoUpdate.branchName, bankInfoUpdate.swiftCode)
            }
            hideLoading()
            updateResult.postValue(it)
        }, onError = {
            hideLoading()
            clearError()
            updateResult.postValue(null)
        })
    }

    fun removeBankingInfo() {
        showLoading()
        val request = hashMapOf<String, Any>()
        launchRequest(viewModelScope, {
            repository.sendFeedback(request)
        }, {
            hideLoading()
            removeResult.value = it
        }, onError = {
            hideLoading()
            clearError()
            removeResult.postValue(null)
        })
    }

    fun uploadDocuments(stripeDocument: Array<String?>) {
        showLoading()
        viewModelScope.launch {
            val headers = hashMapOf<String, Any>()
            headers["gateway"] = creditGateway
            val documents = DocumentFiles()
            // Example: ["a", null, "-1", "d"] uploads "a" and "d" and fills `documentFileId` and
            // `addlDocumentFileIdBack`. Any file past index 3 is still uploaded, but its id is not
            // stored.
            fileLoop@ for ((index, file) in stripeDocument.withIndex()) {
                // Empty slots and "-1" placeholders are skipped
                if (file.isNullOrEmpty() || file == "-1") {
                    continue@fileLoop
                }
                // A failed upload is caught here, so its slot stays unset and the loop goes on to
                // the next file.
                kotlin.runCatching {
                    // One headers map is reused, and this entry is overwritten for each file.
                    headers["verificationDocument"] = file
                    val response = repository.fetchDocuments(headers)
                    val documentId = response.response?.fileId
                    // The position in the array decides which document side the file id belongs to
                    when (index) {
                        0 -> documents.documentFileId = documentId
                        1 -> documents.documentFileIdBack = documentId
                        2 -> documents.addlDocumentFileId = documentId
                        3 -> documents.addlDocumentFileIdBack = documentId
                    }
                }
            }
            withContext(Dispatchers.Main) {
                hideLoading()
                uploadResult.postValue(documents)
            }
        }
    }

    override fun onContextAttached(context: Context) {
        super.onContextAttached(context)
        if (isEnabled) {
            // The flag is cleared before the check so that later attaches do not run it again
            // until something sets the flag true.
            isEnabled = false
            checkRequiredFields()
        }
    }
}
