package unnamed

/** The region the driver is in. */
class RegionResponse
