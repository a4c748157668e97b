package unnamed

/** Where passengers are asking for rides now, drawn as a heat map with the given radius. */
class HeatMapResponse {
    var coordinates: List<Coordinate>? = null
    var radius: Int? = null

    /** One demand point, [longitude, latitude]. */
    class Coordinate {
        var geo: DoubleArray? = null
    }
}
