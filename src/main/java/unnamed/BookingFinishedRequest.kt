/*
 * Wraps a trip-status fetch for one trip id as a parameterless suspend function.
 */
package unnamed

class BookingFinishedRequest(

	private val vm: BooksViewModel,
	private val tripId: String,

	) : suspend () -> Trip? {

	override suspend operator fun invoke(): Trip? {
		return vm.repository.fetchTripStatus(tripId)
	}
}
