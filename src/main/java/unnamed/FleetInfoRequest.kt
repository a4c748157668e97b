package unnamed

import org.json.JSONObject

/**
 * Wraps the getFleetInfo call as a suspend function for safeApiCall.
 */
class FleetInfoRequest(

	private val vm: BooksViewModel,
	private val jsonObject: JSONObject,
) : suspend () -> VehicleInfo? {

	override suspend operator fun invoke(): VehicleInfo? {
		return vm.repository.getFleetInfo(jsonObject)
	}
}
