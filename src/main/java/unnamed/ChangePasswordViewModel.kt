package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class ChangePasswordViewModel @Inject constructor() : AppViewModel() {

    val changePasswordResult: LiveData2<ChangePasswordResponse?> = LiveData2<ChangePasswordResponse?>()
    fun changePassword(currentP: String, newP: String) {

        showLoading()

        val queries = FleetService.buildRequest(currentP, newP)
        ViewUtils.launchRequest(viewModelScope, { repository.fetchExtras(queries) }, { response ->
            hideLoading()

            // The new password is stored only when the server accepted it (code "1", as the screen
            // reads it): a refused answer comes to this callback too and leaves the saved value untouched.
            if (response?.code == "1") repository.setNewPassword(newP)
            changePasswordResult.setValue(response)

        }, null) { throwable ->
            hideLoading()
            changePasswordResult.setValue(null)
        }

    }

    fun getSessionToken(): String {
        return repository.getPassword()
    }
}
