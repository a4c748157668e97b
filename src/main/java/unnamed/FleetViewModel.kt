package unnamed

import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import javax.inject.Inject

/**
 * Checks a fleet code typed by the driver against the chosen server. The fleet info is stored
 * by the data source when the server knows the code (return code 200).
 */
class FleetViewModel @Inject constructor() : AppViewModel() {

    /** The chosen server address. */
    val server: String
        get() = repository.serverUrl

    /** Emits the server's answer, or -1 when there was none. */
    fun checkFleetCode(fleetCode: String, context: Context, location: Location?): LiveData<Any> = liveData {
        showLoading()
        val country = AppUtils.getCountryRegion(context)
        val response = ViewUtils.safeApiCall {
            repository.sendLocationReport(server, fleetCode, country, location, "coastcab_d")
        }
        hideLoading()
        emit(response ?: -1)
    }
}
