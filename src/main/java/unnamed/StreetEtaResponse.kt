package unnamed

/** The street-hail fare estimate reply: a RouteTimes. */
typealias StreetEtaResponse = RouteTimes
