package unnamed

/** Fleet settings returned per topic. */
class FleetSetting {
    /** The face-mask check the fleet asks for. */
    class MaskFaceSetting

    /** The fleet's settings for the driver's current location. */
    class LocationSetting
}
