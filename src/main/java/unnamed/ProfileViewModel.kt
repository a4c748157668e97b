package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import org.json.JSONObject
import javax.inject.Inject

/**
 * The driver's own profile: read from the driver stored at sign in, edited through the socket
 * ("editProfile"); the store is updated once the server accepts the change.
 */
class ProfileViewModel @Inject constructor() : AppViewModel() {

    private val store: SqlPersistentStore
        get() = repository.localSource

    /** The driver stored at sign in. */
    private val profile: UserProfile?
        get() = repository.driverProfile

    val firstName: String get() = profile?.firstName ?: ""
    val lastName: String get() = profile?.lastName ?: ""
    val email: String get() = profile?.email ?: ""
    val phone: String get() = profile?.phoneFormat?.full ?: store.getPhone() ?: ""
    /** The avatar's URL: its path on the image server, as More loads it. */
    val avatar: String? get() = profile?.avatar?.takeIf { it.isNotEmpty() }?.let { (store.getImagesUrl() ?: "") + it }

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
            profile?.let {
                it.firstName = firstName
                it.lastName = lastName
                it.email = email
                repository.saveDriverInfo(it)
            }
        }
        emit(code)
    }
}
