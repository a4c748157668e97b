/*
 * Sends the position as a geo array to the help lookup and forwards any returned SOS number to the
 * repository. It then emits the place, or null.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONArray
import org.json.JSONObject

class SosNumberCollector(

	private val lng: Double,
	private val lat: Double,
	private val vm: BooksViewModel,
) {

	suspend fun collect(collector: FlowCollector<NearbyPlace?>) {

		// Longitude comes before latitude in the array.
		val geo = JSONArray(mutableListOf<Double>().apply {
			add(lng)
			add(lat)
		})

		val help = JSONObject().apply {
			put("geo", geo)
		}

		val nearbyPlace = ViewUtils.safeApiCall(SosNumberRequest(vm, help))

		if (nearbyPlace != null)
			vm.repository.sendNumber(nearbyPlace.sosPhoneNumber)

		collector.emit(nearbyPlace)
	}
}
