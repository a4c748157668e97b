package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/**
 * Referral program of the driver: the code (edit, confirm, share as text or QR) and the history of
 * referred passengers.
 */
class ReferralViewModel @Inject constructor() : AppViewModel() {
    /** Result of confirming the current code with the server (edited_code). */
    val companyLiveData = LiveData2<ReferralEditResponse?>()
    /** Texts to share the code with, from the fleet's referral_social setting. */
    val shareLiveData = LiveData2<ShareReferralResponse?>()
    /** A code edit the server accepted. */
    val codeEditLiveData = LiveData2<ReferralCodeResponse?>()
    /** A code edit the server refused; its code says why. */
    val codeResultLiveData = LiveData2<ReferralCodeResponse?>()
    /** Pages of referred passengers. */
    val referralData = LiveData2<ReferralResponse>()

    /** The driver's referral code and whether it was already edited once. */
    val companyInfo
        get() = repository.paymentInfo

    val profile
        get() = repository.driverProfile

    val referralInfo: ReferralInfo?
        get() = repository.referralInfo

    /** Avatar path and business name printed on the exported QR picture. */
    val qrParts: List<String?>?
        get() = repository.driverProfile?.let { listOf(it.avatar, it.companyName) }

    val imageBaseUrl: String?
        get() = repository.imageServerUrl

    /** Host of referral links; null when the fleet has none set. */
    val shareBaseUrl: String?
        get() = repository.referralLinkHost

    /** Used when the fleet has no referral link host: the server the app talks to. */
    val fallbackUrl: String
        get() = repository.serverUrl ?: ""

    val timeZone: String?
        get() = repository.timeZone

    fun saveCode(code: String) {
        val params = HashMap<String, Any>()
        params["userId"] = userId ?: ""
        params["fleetId"] = fleetId
        params["code"] = code
        showLoading()
        ViewUtils.launch(viewModelScope, { repository.editReferralCode(params) }, {
            hideLoading()
            if (it.returnCode == 200) {
                setCode(code)
                codeEditLiveData.value = it
            } else {
                codeResultLiveData.value = it
            }
        }, onError = {
            hideLoading()
            codeResultLiveData.value = null
            showError(it)
        })
    }

    /** Confirms the current code with the server; the answer arrives in companyLiveData. */
    fun fetch() {
        val params = HashMap<String, Any>()
        params["userId"] = userId ?: ""
        params["fleetId"] = fleetId
        showLoading()
        ViewUtils.launch(viewModelScope, { repository.updateKeyReferralEdited(params, fallbackUrl) }, {
            hideLoading()
            setCode(companyInfo?.code)
            companyLiveData.value = it
        }, onError = {
            hideLoading()
            showError(it)
        })
    }

    fun shareCode(code: String) {
        showLoading()
        ViewUtils.launch(viewModelScope, {
            repository.getContentShareReferral(fleetId, null, code, fallbackUrl)
        }, {
            hideLoading()
            shareLiveData.value = it
        }, onError = {
            hideLoading()
            showError(it)
        })
    }

    /** Stores the code as the driver's confirmed (edited) referral code. */
    fun setCode(code: String?) {
        repository.setReferralCode(code, true)
    }

    fun loadReferees(offset: Int, limit: Int, isMore: Boolean) {
        val params = HashMap<String, Any>()
        params["fleetId"] = fleetId
        params["userId"] = userId ?: ""
        params["offset"] = offset
        params["limit"] = limit
        // The first load shows the screen's loader; refreshes and later pages show the list's own.
        if (!isMore) showLoading()
        ViewUtils.launch(viewModelScope, { repository.getReferralHistoryNew(params) }, {
            hideLoading()
            referralData.value = it
        }, onError = {
            hideLoading()
            showError(it)
        })
    }
}
