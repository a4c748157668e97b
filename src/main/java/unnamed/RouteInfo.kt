package unnamed

/** The route detail reply (routeDetail): the same thing as RouteModel. */
typealias RouteInfo = RouteModel
