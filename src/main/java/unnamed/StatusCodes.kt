package unnamed

/**
 * Google map API statuses as the app's route error codes (unknown statuses count as 2007).
 */
object StatusCodes {
    private val CODES: Map<String?, Int> = mapOf(
        "ZERO_RESULTS" to 2001,
        "NOT_FOUND" to 2002,
        "OVER_QUERY_LIMIT" to 2003,
        "REQUEST_DENIED" to 2004,
        "INVALID_REQUEST" to 2005,
        "MAX_WAYPOINTS_EXCEEDED" to 2006,
        "UNKNOWN_ERROR" to 2007
    )

    fun codes(): Map<String?, Int> = CODES
}
