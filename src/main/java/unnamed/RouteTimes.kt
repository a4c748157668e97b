package unnamed

/** The fare estimated for the rest of a street-hail trip (deals call). */
class RouteTimes {
    var response: EtaFare? = null
}
