package unnamed

/** The marketplace settings of the fleet for the driver's place: the zones it covers. */
class MarketplaceSetting {
    var zones: Zones? = null

    class Zones {
        var value: ArrayList<ZoneResponse.Zone>? = null
    }
}
