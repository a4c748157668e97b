package unnamed

import java.io.Serializable

/**
 * An intercity / shuttle trip the driver runs on a route: its seats, time, route ends and the
 * estimate shown to the driver. Parsed by Gson from the server.
 */
class Trip : Serializable {
    var tripId: String? = null
    var tripType: String? = null
    var status: TripStatus? = null
    var startTime: String? = null
    var pickUpTime: String? = null
    var timezone: String? = null
    var seats: Int? = null
    var requiredSeats: Int? = null
    var bookedSeats: Int? = null
    var currencyISO: String? = null
    var estimate: Estimate? = null
    var routeFromZoneName: String? = null
    var routeToZoneName: String? = null
    var pickup: Address? = null
    var destination: Address? = null
    /** The passengers' bookings. */
    var bookings: List<Book>? = null
    /** The result code when a trip call answers with the trip (1 done, 0 too late to cancel). */
    var code: Int? = null
    /** The trip's stage, as the main screen reads it. */
    val tripStatus: TripStatus? get() = status

    /** The fare, duration and distance estimated for the trip. */
    class Estimate : Serializable {
        var fare: Double? = null
        var totalWithoutPromo: Double? = null
        var duration: String? = null
        /** "minute" or "hour". */
        var durationUnit: String? = null
        var distance: String? = null
    }

    /** Stages of a trip that its bookings are looked up by. */
    enum class TripStatus {
        STARTED,
        IN_TRANSIT
    }
}
