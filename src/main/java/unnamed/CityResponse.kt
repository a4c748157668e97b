package unnamed

/** The city found for a place. */
class CityResponse
