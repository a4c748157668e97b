/*
 * Loads the fleet's vehicles for the driver into licensePlates and sets the chosen one through the
 * repository, posting the reply to updateResult. saveLicensePlate looks the vehicle up in the
 * loaded list to store it locally, so that local copy is only written after fetchLicensePlates has
 * filled the list.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONObject

/**
 * The fleet's vehicles the driver may switch to, and switching the driver's vehicle.
 */
class LicensePlateViewModel @Inject constructor() : AppViewModel() {
    private val licensePlates = LiveData2<List<LicensePlate>?>()
    private val updateResult = LiveData2<VehicleResponse?>()

    fun licensePlatesLiveData(): LiveData2<List<LicensePlate>?> = licensePlates

    fun updateResultLiveData(): LiveData2<VehicleResponse?> = updateResult

    /** The driver's current vehicle. */
    fun getActiveTrip(): ActiveTrip? = repository.vehicle

    fun fetchLicensePlates() {
        val data = JSONObject()
        data.put("fleetId", fleetId)
        data.put("userId", userId ?: "")
        showLoading()
        ViewUtils.launch(viewModelScope, { repository.getCars(data) }, {
            hideLoading()
            licensePlates.value = it
        }, onError = {
            hideLoading()
            licensePlates.value = null
            clearError()
        })
    }

    fun saveLicensePlate(vehicleId: String?) {
        // A null or empty id sends nothing and posts no result.
        if (vehicleId.isNullOrEmpty()) return
        showLoading()
        ViewUtils.launch(viewModelScope, { repository.setVehicle(vehicleId) }, {
            hideLoading()
            // Only a vehicle found in the loaded list is saved locally as the current one.
            // Otherwise the server reply is still posted, with no local copy.
            licensePlates.value?.firstOrNull { plate -> plate._id == vehicleId }?.let { plate ->
                repository.localSource.saveVehicle(ActiveTrip().also { v -> v.vehicleId = plate._id; v.plateNumber = plate.plateNumber })
            }
            updateResult.value = it
        }, onError = {
            hideLoading()
            showError(it)
        })
    }
}
