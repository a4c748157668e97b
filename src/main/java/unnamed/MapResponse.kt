package unnamed

/** Map settings from the server. */
class MapResponse
