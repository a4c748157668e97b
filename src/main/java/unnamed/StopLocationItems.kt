package unnamed

/**
 * Builds a StopLocation under the names the booking uses for its stops: the address shown, whether
 * it shows its full (sub) address, whether stops are numbered, the stop's number, whether the
 * destination stays hidden while on the way, a recipient's package text, and a route point's
 * luggage, guests, time and point.
 */
fun StopLocation(
    type: LocationItemType,
    address: Address?,
    isPresetHeader: Boolean = false,
    isMultiPoints: Boolean = false,
    itemIndex: Int? = null,
    isShowOTW: Boolean = false,
    packageInfo: Any? = null,
    luggageNumber: Int? = null,
    guestNumber: Int? = null,
    time: String? = null,
    routePoint: RoutePoint? = null
): StopLocation = StopLocation(
    type = type,
    location = address,
    showSubAddress = isPresetHeader,
    subAddress = packageInfo as? String,
    showIndex = isMultiPoints,
    hideDestination = isShowOTW,
    index = itemIndex,
    luggage = luggageNumber,
    seats = guestNumber,
    time = time,
    point = routePoint
)
