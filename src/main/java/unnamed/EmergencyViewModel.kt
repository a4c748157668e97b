package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/**
 * The driver's emergency contacts, as the server keeps them.
 */
class EmergencyViewModel @Inject constructor() : AppViewModel() {
    /** The contacts, or null when they could not be loaded. */
    val contacts = LiveData2<List<EmergencyContact>?>()

    fun loadContacts() {
        showLoading()
        ViewUtils.launch(viewModelScope, { repository.getContacts() }, {
            hideLoading()
            contacts.value = it.response.orEmpty()
        }, onError = {
            hideLoading()
            contacts.value = null
            clearError()
        })
    }
}
