package unnamed

import java.io.Serializable

/**
 * An intercity route between two zones, as listed for scheduling and requests and opened on the
 * route screens (RouteModel is the same thing). Route number 1 runs from the first location to
 * the second, route number 2 back; each direction has its own setting. departure maps a date to
 * the departure times offered that day; check says whether the route has something new for the
 * driver.
 */
class ScheduleItem : Serializable {
    var _id: String? = null
    var routeId: String? = null
    var routeNumber: Int? = null
    var firstLocation: LocationInfo? = null
    var secondLocation: LocationInfo? = null
    var routeOneSetting: RouteSetting? = null
    var routeTwoSetting: RouteSetting? = null
    var departure: HashMap<Any, HashMap<Any, Any>>? = null
    var check: Boolean? = null
    var pricePerSeat: List<CreditWallet>? = null
    var distance: Double? = null

    /** The same route in the same direction. */
    override fun equals(other: Any?): Boolean =
        other is ScheduleItem && other.routeId == routeId && other.routeNumber == routeNumber

    override fun hashCode(): Int = (routeId?.hashCode() ?: 0) * 31 + (routeNumber ?: 0)
}
