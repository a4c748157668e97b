/*
 * Backs the launcher screen by reading the server URL, stored region and driver profile from the
 * shared repository and turning repository calls into results for the UI. Fire-and-forget work
 * (fleet users, remote config, labels) runs through launchRequest on a new IO-dispatched scope.
 * Screen-facing checks return LiveData that emits either a response object or an integer status
 * code. Status codes from server replies are produced by emitResponseStatus.
 */
package unnamed

import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.liveData
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class LauncherViewModel @Inject constructor() : AppViewModel() {
    val server: String
        get() = repository.serverUrl

    val userInfo: UserProfile?
        get() = repository.driverProfile


    fun loadNewFleetInfo() {
        val profile = userInfo
        // No fetch happens when the profile's fleetId already equals the stored region.
        if (profile?.fleetId == repository.region) return
        // A new scope is built for each call, so the request's lifetime is not bound to this view
        // model.
        launchRequest(CoroutineScope(Dispatchers.IO), block = {
            repository.fetchUsers(profile?.fleetId!!, server)
        })
    }


    fun saveConfig(config: Config?) {
        repository.saveConfig(config)
    }

    /**
     * The result is -2 when no region is stored. Otherwise it is the location report's result
     * mapped by emitResponseStatus.
     */
    fun checkFleetCode(context: Context, location: Location?): LiveData<Any> {
        return liveData {
            val fleetId = repository.region
            if (fleetId.isEmpty()) {
                emit(-2)
                return@liveData
            }
            val country = AppUtils.getCountryRegion(context)

            // A null result here is emitted as -1 by emitResponseStatus.
            val response = request {
                repository.sendLocationReport(server, fleetId, country, location, "coastcab_d")
            }

            emitResponseStatus(response)
        }
    }

    // Emits a negative status code for a missing, not found (404) or not modified (304) response, else the response itself
    suspend fun LiveDataScope<Any>.emitResponseStatus(response: LoginResult?) {
        if (response == null) {
            emit(-1)
            return
        }

        // The checks run in the order null, 404, 304. For example, returnCode 304 emits -3, and
        // 200 falls through and emits the response object itself.
        if (response.returnCode ==404) {
            emit(-4)
            return
        }

        if (response.returnCode ==304) {
            emit(-3)
            return
        }
        emit(response)
    }

    fun login(context: Context): LiveData<Any> {
        return liveData {
            // The first argument is true only when repository.maxSize is exactly 1.
            val profile = repository.driverProfile?.getUserLogin(repository.maxSize == 1, context)

            if (profile == null) {
                // 3 means no login profile; the other path emits the server's answer (-1: none).
                emit(3)
            } else {
                profile.put("verifyCode", "1")
                // This turns the listener callback into a suspension. An error resumes with a new
                // response whose returnCode is -1 instead of throwing, so this branch always emits
                // a ServerResponse.
                val answer = suspendCancellableCoroutine<ServerResponse> { done ->
                    repository.sendQueries(profile, object : ServerResponse.TripListener {
                        override fun onLogin(response: ServerResponse) = done.resume(response)
                        override fun onError(error: Throwable) = done.resume(ServerResponse().apply { returnCode = -1 })
                    })
                }
                emit(answer)
            }
        }
    }


    fun getConfigRemote() {
        launchRequest(CoroutineScope(Dispatchers.IO), block = {
            repository.fetchContact("coastcab_d")
        }, onSuccess = {
            if (it.reset) saveConfig(null)
            else saveConfig(it.domain)
        })
    }

    fun getFleetInfoById(): LiveData<Any> {
        return liveData {
           val config = request {
                repository.fetchUsers(repository.region, server)
            }
            emitResponseStatus(config)
        }
    }

    fun isFleetEnabled() = repository.isCompleted()

    // Called once the splash screen is created: the remote server config and the log level.
    fun start() {
        // These are two independent launches, and loadConfig does not wait for the remote config
        // to arrive.
        getConfigRemote()
        loadConfig()
    }


    fun loadConfig() {
        // The region is read before launching, so the request uses the value stored at call time.
        val fleetId = repository.region
        launchRequest(CoroutineScope(Dispatchers.IO), {
            repository.fetchLabels(fleetId)
        }, onSuccess = {
           AppLogger.setConfig(it.level, false)
        })
    }
}
