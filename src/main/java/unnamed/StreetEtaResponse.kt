package unnamed

/** The fare estimated for a street-hail trip. */
class StreetEtaResponse
