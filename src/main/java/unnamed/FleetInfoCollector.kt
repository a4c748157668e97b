/*
 * Builds fleet-info parameters, using an empty string for a missing corporate id. It fetches the
 * vehicle info through safeApiCall and emits the result, which may be null.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

class FleetInfoCollector(

	private val fleetId: String,
	private val vehicleType: String,
	private val corporateId: String?,
	private val vm: BooksViewModel
) {

	suspend fun collect(collector: FlowCollector<VehicleInfo?>) {

		val tokenJson: JSONObject = FleetService.buildFleetInfoParams(fleetId, vehicleType, corporateId ?: "")
		val info = ViewUtils.safeApiCall(FleetInfoRequest(vm, tokenJson))
		collector.emit(info)
	}
}
