package unnamed

/** The zone the driver is in, by name. */
open class ZoneInfo {
    var zoneName: String? = null
}
