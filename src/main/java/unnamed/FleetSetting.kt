package unnamed

/** Fleet settings returned per topic. */
class FleetSetting {
    /** The fleet's settings for the driver's current location. */
    class LocationSetting
}
