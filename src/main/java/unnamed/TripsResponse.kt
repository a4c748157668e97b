package unnamed

/** The driver's trips: reserved jobs and intercity trips. */
class TripsResponse {
    var bookReservation: List<Book>? = null
    var intercityTrip: List<Trip>? = null
}
