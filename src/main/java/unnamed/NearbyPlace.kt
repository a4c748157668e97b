package unnamed

/** The reply to getSOSPhoneNumber: the emergency numbers near the driver. */
class NearbyPlace {
    var sosPhoneNumber: String? = null
}
