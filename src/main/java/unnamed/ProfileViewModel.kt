package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import org.json.JSONObject
import javax.inject.Inject

/**
 * The driver's own profile: read from the local store, edited through the socket
 * ("editProfile"); the store is updated once the server accepts the change.
 */
class ProfileViewModel @Inject constructor() : AppViewModel() {

    private val store: SqlPersistentStore
        get() = repository.localSource

    val firstName: String get() = store.getFirstName() ?: ""
    val lastName: String get() = store.getLastName() ?: ""
    val email: String get() = store.getEmail() ?: ""
    val phone: String get() = store.getPhone() ?: ""
    val avatar: String? get() = store.getAvatar()

    /** Emits the server's return code, or -1 when there was no answer. */
    fun saveProfile(firstName: String, lastName: String, email: String, avatarBase64: String?): LiveData<Int> = liveData {
        val body = JSONObject()
        body.put("firstName", firstName)
        body.put("lastName", lastName)
        body.put("email", email)
        if (avatarBase64 != null) body.put("avatar", avatarBase64)
        showLoading()
        val response = ViewUtils.safeApiCall { repository.editProfile(body) }
        hideLoading()
        val code = response?.returnCode ?: -1
        if (code == 200) {
            store.updateProfile(firstName, lastName, null, null, null, null, null, null, null, null)
            store.updateEmail(email)
        }
        emit(code)
    }
}
