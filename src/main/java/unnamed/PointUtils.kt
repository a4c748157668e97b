package unnamed

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

/**
 * The stops of a multi-point trip (pick-up points and drop-off points), kept in their `order`.
 * A pick-up point is done once the passenger is on board ("engaged"), a drop-off point once the
 * passenger got off ("droppedOff"); canceled and no-show points are done too.
 */
object PointUtils {

    private val donePickup = setOf("engaged", "droppedOff", "canceled", "noShow", "completed")
    private val doneDropOff = setOf("droppedOff", "canceled", "noShow", "completed")

    private fun sorted(points: List<RoutePoint>) = points.sortedBy { it.order ?: Int.MAX_VALUE }

    /** The pick-up point the driver is heading to, or null when all are done. */
    @JvmStatic
    fun findNextPickup(points: List<RoutePoint>): RoutePoint? = sorted(points).firstOrNull { it.status !in donePickup }

    @JvmStatic
    fun findNextDropOff(points: List<RoutePoint>): RoutePoint? = sorted(points).firstOrNull { it.status !in doneDropOff }

    @JvmStatic
    fun currentPickUpPoint(points: List<RoutePoint>): RoutePoint? = findNextPickup(points)

    @JvmStatic
    fun currentDropOffPoint(points: List<RoutePoint>): RoutePoint? = findNextDropOff(points)

    /** The point to navigate to: the next one not done, else the last one. */
    @JvmStatic
    fun selectPickupPoint(points: List<RoutePoint>): RoutePoint? = findNextPickup(points) ?: getLastPoint(points)

    @JvmStatic
    fun selectDropOffPoint(points: List<RoutePoint>): RoutePoint? = findNextDropOff(points) ?: getLastPoint(points)

    @JvmStatic
    fun getLastPoint(points: List<RoutePoint>): RoutePoint? = sorted(points).lastOrNull()

    /** True when at most one drop-off point is left, so the next drop-off ends the trip. */
    @JvmStatic
    fun isLastDropOff(points: List<RoutePoint>): Boolean = points.count { it.status !in doneDropOff } <= 1

    @JvmStatic
    fun isLastPoint(points: List<RoutePoint>): Boolean = isLastDropOff(points)

    /** True while no pick-up point is done yet. */
    @JvmStatic
    fun isFirstPoint(points: List<RoutePoint>): Boolean = points.none { it.status in donePickup }

    @JvmStatic
    fun hasStatus(point: RoutePoint, status: Int): Boolean = point.statusInt == status

    /** Puts [point] in place of the point with the same order. */
    @JvmStatic
    fun updatePoint(points: MutableList<RoutePoint>, point: RoutePoint) {
        val index = points.indexOfFirst { it.order == point.order }
        if (index >= 0) points[index] = point
    }

    @JvmStatic
    fun parsePoints(json: JsonElement?): ArrayList<RoutePoint>? {
        if (json == null || !json.isJsonArray) return null
        return Gson().fromJson(json, object : TypeToken<ArrayList<RoutePoint>>() {}.type)
    }
}
