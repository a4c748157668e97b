/*
 * Base view model that screens extend: it exposes loading and error LiveData and sends
 * BookingRepository requests through launchRequest or its own coroutines. A map client is built
 * lazily from repository settings and the ClientManager flag that fetchMapToken sets, so
 * onContextAttached must run first for that flag to be stored. Share links get query parameters
 * appended and are either sent straight to a share chooser or shortened by the server first. It
 * also handles sign-out, language changes, device tokens and notification tracking, and offers
 * read-only views over repository data.
 */
package unnamed

import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mivitra.coastcabdriver.R
import java.net.URLDecoder
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

abstract class AppViewModel : ViewModel() {

    /**
     * Injected after construction; every method that touches repository needs it set first.
     */
    @Inject
    lateinit var repository: BookingRepository

    private var apiClient: MapProvider2? = null
    /**
     * Null until onContextAttached runs; while it is null, fetchMapToken drops the provider flag.
     */
    private var clientManager: ClientManager? = null

    val loadingState: MutableLiveData<Boolean> = LiveData2()
    /**
     * A null value means no error is shown, which is what clearError sets.
     */
    val errorState: MutableLiveData<Throwable?> = LiveData2()

    open fun onContextAttached(context: Context) {
        clientManager = ClientManager.getInstance(context)
    }

    /** A refresh of the main data is still owed (kept in the local store). */
    fun isRefreshPending(): Boolean = DaoStore.read<Boolean>(repository.values, "refreshPending") ?: false

    /**
     * Writes the same key that isRefreshPending reads.
     */
    fun setRefreshPending(pending: Boolean) = DaoStore.put(repository.values, "refreshPending", pending)

    fun showLoading() {
        loadingState.value = true
    }

    fun hideLoading() {
        loadingState.value = false
    }

    /** Asks for the status of a flight; a found answer is posted to [target]. faFlightID is sent only when it is known. */
    protected fun requestFlightInfo(ident: String?, departureTime: Long?, faFlightId: String?, target: MutableLiveData<FlightInfo>) {
        val queries = JSONObject()
        // org.json removes a key when put gets null, so a null ident or departure time is simply
        // left out of the query.
        queries.put("ident", ident)
        queries.put("departuretime", departureTime)
        if (!faFlightId.isNullOrEmpty()) queries.put("faFlightID", faFlightId)
        showLoading()
        // The launch runs on the main dispatcher and only the request moves to IO, so the LiveData
        // writes below happen on the main thread.
        viewModelScope.launch {
            // Any failure becomes null, so loading is still hidden and target keeps its old value.
            val info = try {
                withContext(Dispatchers.IO) { repository.getFlightInfo(queries) }
            } catch (e: Throwable) {
                null
            }
            hideLoading()
            if (info != null) target.value = info
        }
    }

    fun showError(e: Throwable) {
        errorState.value = e
    }

    fun clearError() {
        errorState.value = null
    }

    fun fetchMapToken() {
        val queries = FleetService.BankInfoRequest.buildMapTokenQuery(repository.mapTokenParams)
        // This scope is not tied to the view model, so the request outlives onCleared.
        launchRequest(CoroutineScope(Dispatchers.IO), {
            repository.fetchSummary(queries)
        }, { answer ->
            // The answer is {token, provider}: the token is kept where getMapToken reads it, and the
            // map client sends it to the fleet's map server unless the provider is Google.
            val map = answer as? Map<*, *> ?: return@launchRequest
            (map["token"] as? String)?.let { repository.localSource.saveMapToken(it) }
            // A missing provider also gives true, since null differs from "google".
            clientManager?.shiftsMeta = map["provider"] != "google"
        })
    }

    fun handleShare(shareModel: ShareModel, context: Context) {
        val urlShare = shareModel.urlShare
        val constVar = shareModel.constVar
        // For example, a constVar of "USER_ID,APP_TYPE" turns a decoded "page?a=1" into
        // "page?a=1&userId=<id>&appType=driver"; tokens with spaces or unknown names leave the URL
        // unchanged.
        val types = constVar?.split(",")
        // Only the exact string "true" selects shortening.
        val isShortLink = shareModel.isShortLink == "true"
        // The URL is decoded before the values are appended, so the appended values are not
        // decoded.
        var shareUrl = URLDecoder.decode(urlShare, "UTF-8").toString()

        if (types != null) {
            for (type in types) {
                shareUrl = when (type) {
                    "USER_ID" -> "$shareUrl&userId=$userId"
                    "FLEET_ID" -> "$shareUrl&fleetId=$fleetId"
                    "REFERRAL_CODE" -> "$shareUrl&referralCode=${referralCode}"
                    "APP_ID" -> "$shareUrl&appId=YOUR_APP_ID"
                    "APP_NAME" -> "$shareUrl&appName=${context.getString(R.string.app_name)}"
                    "APP_TYPE" -> "$shareUrl&appType=driver"
                    "USER_TYPE" -> "$shareUrl&userType=driver"
                    else -> shareUrl
                }
            }
        }
        if (isShortLink) {
            // With null eventId and type, the request goes out with type "event" and an empty
            // eventId.
            requestShortLink(shareUrl, null, null, context)
        } else {
            shareText(shareUrl, context)
        }
    }

    private fun shareText(text: String?, context: Context) {
        // A null or empty text opens no chooser.
        if (!text.isNullOrEmpty()) {
            val type = "text/plain"
            val subject = ""
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            shareIntent.putExtra(Intent.EXTRA_TEXT, text)
            shareIntent.type = type
            context.startActivity(
                Intent.createChooser(
                    shareIntent,
                    context.getString(R.string.share_via)
                )
            )
        }
    }

    fun requestShortLink(url: String?, eventId: String?, type: String? = null, context: Context) {
        val param = HashMap<String, Any>()
        param["origin_url"] = url ?: ""

        if (type.isNullOrEmpty()) {
            param["type"] = "event"
        } else {
            param["type"] = type
        }
        param["eventId"] = eventId ?: ""
        param["referral_code"] = referralCode ?: ""
        // Loading is cleared on both success and error, and the short_url from the answer is what
        // gets shared.
        launchRequest(viewModelScope, {
            repository.fetchReceipts(param)
        }, {
            hideLoading()
            shareText(it.short_url, context)
        }, onError = { hideLoading() })
    }

    override fun onCleared() {
        super.onCleared()
        // Resets the flag and releases any cached map client.
        isEnabled = true
        val apiClient = apiClient
        if (apiClient != null) {
            apiClient.release()
        }
    }

    /** Signs out: the stored account goes, so the next start asks to sign in, and the server is told. */
    fun signOut() {
        // Local account data is cleared at once; logout then runs in the background, and
        // runCatching swallows any failure.
        repository.localSource.clearAccount()
        repository.localSource.clearDriverInfo()
        CoroutineScope(Dispatchers.IO).launch { runCatching { repository.remoteSource.logout(JSONObject()) } }
    }

    fun pushLanguage(context: Context, language: String) {
        val snapshotParams = HashMap<String, Any>()
        try {
            snapshotParams["language"] = language
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The answer is ignored; only the server-side language change matters here.
        launchRequest(CoroutineScope(Dispatchers.IO), { repository.fetchSnapshots(snapshotParams) }, {})
        repository.driverProfile?.let { driver ->
            val isOriginalUser = repository.maxSize == 1
            val queries = driver.getUserLogin(isOriginalUser, context)
            queries.put("verifyCode", "1")
            // The database is reset before the login queries are sent again with verifyCode "1".
            repository.resetDatabase()
            repository.sendQueries(queries, null)
        }
    }

    fun trackNotify(id: String) {
        val headers = repository.headers
        // Both headers must be present; a missing one throws before any request is made.
        val userId = headers["userId"]!!
        val fleetId = headers["fleetId"]!!

        val params = HashMap<String, Any>()
        try {
            params["campaignId"] = id
            params["userId"] = userId
            params["fleetId"] = fleetId
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        launchRequest(viewModelScope, { repository.sendTaxes(params) }, {})
    }

    open fun updateDeviceToken(token: String, isHuawei : Boolean = false) {
        val queries = JSONObject().apply {
            put("deviceToken", token)
            put("isHuawei", isHuawei)
        }
        // No success handler is given, so the answer is not used.
        launchRequest(CoroutineScope(Dispatchers.IO), { repository.fetchMeta(queries) })
    }

    val pendingCount: Int
        get() = repository.count

    // Creates the client on first use and caches it for later calls.
    fun getApiClient(context: Context): MapProvider2 {
        // Repository settings and the shiftsMeta flag are read only when the client is built, so a
        // later fetchMapToken does not change an existing client until setApiClient(null) clears
        // it.
        var provider = apiClient
        if (provider == null) {
            val appName = repository.deviceName ?: ""
            val shifts: Boolean = ClientManager.getInstance(context).shiftsMeta
            val l = repository.secret
            val region = repository.region
            val worker = repository.mapToken ?: ""
            provider = MapProvider2(shifts, l, region, worker, "android_v3_exampledriver", appName)
        }
        return provider.also { apiClient = it }
    }

    /**
     * Passing null makes the next getApiClient build a new client.
     */
    fun setApiClient(apiClient: MapProvider2?) {
        this.apiClient = apiClient
    }

    fun getNameByKeyName(type: String): String? {
        // Returns the first service whose keyName matches, or null when none does.
        return repository.services.find { it.keyName == type }?.name
    }

    fun getIconByKeyName(type: String): String? {
        return repository.services.find { it.keyName == type }?.icon
    }

    fun findItemByKey(key: String): KeyValueItem? {
        return repository.snapshots?.find { it.key == key }
    }

    fun getNonPaxItems(): List<QueueItem>? {
        // Keeps every job whose available value is not "pax", and returns null when jobs is null.
        return repository.jobs?.filter {
            it.available != "pax"
        }
    }

    val userFullName: String
        get() {
            // String.format prints a null part as "null", so a firstName of "Ann" with no lastName
            // gives "Ann null".
            return String.format(
                "%s %s",
                repository.driverProfile?.firstName,
                repository.driverProfile?.lastName)
        }

    val userId: String?
        get() {
            return repository.driverProfile?.userId
        }

    val fleetId: String
        get() {
            // The same region value is passed to MapProvider2 when the map client is built.
            return repository.region
        }

    val referralCode: String?
        get() {
            // paymentInfo must be non-null here, or the getter throws.
            return repository.paymentInfo!!.code
        }

    val authToken: String?
        get() {
            return repository.label
        }
    /**
     * Set back to true in onCleared.
     */
    var isEnabled = true

}
