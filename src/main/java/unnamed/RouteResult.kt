package unnamed

/**
 * The answer of a map request (places, directions, geocoding): Google's "status" ("OK",
 * "ZERO_RESULTS", ...); GeocodeSuccess and RouteError carry the rest.
 */
open class RouteResult {
    var status: String? = null
}

/** A map answer, as the view models name it. */
typealias RouteResponse = RouteResult
