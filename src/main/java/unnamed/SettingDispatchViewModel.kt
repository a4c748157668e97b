package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/**
 * The dispatch companies the driver can work for, and which ones the driver is associated with.
 */
class SettingDispatchViewModel @Inject constructor() : AppViewModel() {
    /** The associates, or null when they could not be loaded. */
    val associates = LiveData2<List<DispatchAssociateResponse.Associate>?>()
    /** An update went through. */
    val updated = LiveData2<Any>()

    fun loadAssociates() {
        showLoading()
        ViewUtils.launch(viewModelScope, { repository.getListDispatchAssociate() }, {
            hideLoading()
            associates.value = it.response.orEmpty()
        }, onError = {
            hideLoading()
            associates.value = null
            clearError()
        })
    }

    /** Saves the associates that are switched on. */
    fun saveAssociates(selectedIds: List<String>) {
        val params = HashMap<String, Any>()
        params["ids"] = selectedIds
        showLoading()
        ViewUtils.launch(viewModelScope, { repository.updateDispatchAssociate(params) }, {
            hideLoading()
            associates.value = it.response.orEmpty()
            updated.value = it
        }, onError = {
            hideLoading()
            showError(it)
        })
    }
}
