/*
 * Requests a route that starts at the booking's first location and goes through its waypoints. The
 * route distance is passed to the chauffeur drop-off call, or 0.0 if the response is not a
 * DirectionRoute.
 */
package unnamed

import android.location.Location

class DirectionDistanceCalculator(

	private val book: Book,
	private val vm: BooksViewModel,
	private val location: Location,
	private val point: RoutePoint
) {

	suspend fun calculate() {

		val destinations = book.listLocationItems()

		val pickupLatLng = destinations.first().location?.latLngString ?: ""

		val destination = mutableListOf<String>()

		// The last location goes first in the list and is added again by the loop below.
		destinations.last().location?.latLngString?.let {
			destination.add(it)
		}

		destinations.forEach {
			it.location?.latLngString?.let {
				destination.add(it)
			}
		}

		val directionsResponse = vm.getApiClient(vm.context).getDirectionsWithWaypoints(
			pickupLatLng,
			destination.toTypedArray(),
			true,
			vm.repository.registrationId
		)

		val distance = (directionsResponse as? DirectionRoute)?.distance ?: 0.0

		vm.callChauffeurDropOff(
			book,
			location,
			point,
			true,
			distance
		)
	}
}
