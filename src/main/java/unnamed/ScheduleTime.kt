package unnamed

import java.io.Serializable

/**
 * One departure time of a route schedule, as "HH:mm" in the route's time zone.
 */
class ScheduleTime(
    var hour: String? = null
) : Serializable
