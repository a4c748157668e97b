package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import org.json.JSONObject
import javax.inject.Inject

/**
 * Signs the driver in over the socket with a username and password, resets a forgotten password,
 * and keeps the phone and promo code of a referral link that opened the screen.
 */
class SignInViewModel @Inject constructor() : AppViewModel() {

    /** The socket's answer to the last sign in. */
    val loginResult = MutableLiveData<ServerResponse>()

    /** The phone number of the referral link, to fill in. */
    val linkPhone = MutableLiveData<String>()
    var linkPromo: String? = null
        private set
    var linkOpened = false
        private set

    fun handleLinkData(phone: String, promo: String, context: Context) {
        linkPhone.value = phone
        linkPromo = promo
    }

    fun setOpenedFromLink(opened: Boolean) {
        linkOpened = opened
    }

    fun signIn(context: Context, userName: String, password: String) {
        val queries = JSONObject()
        queries.put("username", userName)
        queries.put("password", password)
        queries.put("fleetId", repository.region)
        queries.put("platform", "android")
        queries.put("appVersion", context.packageManager.getPackageInfo(context.packageName, 0).versionName)
        if (!linkPromo.isNullOrEmpty()) queries.put("promoCode", linkPromo)
        showLoading()
        repository.sendQueries(queries, object : ServerResponse.TripListener {
            override fun onLogin(response: ServerResponse) {
                // The signed-in driver is kept: the profile the next start signs in with, the password
                // the change-password screen checks, and the language the main screen keeps in step with the device (the device's when unsent).
                if (response.returnCode == 200) response.response?.let {
                    repository.saveDriverInfo(it)
                    repository.localSource.updatePassword(password)
                    repository.localSource.saveAccount(LoginAccount().apply { this.userName = userName; this.password = password; fleetId = repository.region })
                    repository.localSource.saveLoginType(1)
                    repository.localSource.setLanguage(it.language ?: java.util.Locale.getDefault().language)
                }
                loginResult.postValue(response)
            }

            override fun onError(error: Throwable) {
                loginResult.postValue(ServerResponse().apply { returnCode = -1 })
            }
        })
    }

    /** Emits the server's return code, or -1 when there was no answer. */
    fun resetPassword(userName: String): LiveData<Int> = liveData {
        showLoading()
        val data = HashMap<String, Any>()
        data["userName"] = userName
        data["fleetId"] = repository.region
        val response = ViewUtils.safeApiCall { repository.resetPassword(data) }
        hideLoading()
        emit(response?.returnCode ?: -1)
    }
}
