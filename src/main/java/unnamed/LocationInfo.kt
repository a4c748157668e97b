package unnamed

import java.io.Serializable

/**
 * One end of an intercity route: the zone name and the zone's time zone id.
 */
class LocationInfo(
    var name: String? = null,
    var timezone: String? = null
) : Serializable
