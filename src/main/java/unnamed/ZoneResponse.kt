package unnamed

import java.io.Serializable

/**
 * The reply of the zone-by-geo call: the zone found (a ZoneInfo). Zone is a zone as the
 * marketplace filter lists it.
 */
class ZoneResponse : ZoneInfo() {

    class Zone : Serializable {
        var _id: String? = null
        var zoneName: String? = null
        /** Whether the driver's marketplace filter includes this zone. */
        var isCurrentZone: Boolean? = null
    }
}
