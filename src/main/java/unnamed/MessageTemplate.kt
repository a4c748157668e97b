package unnamed

/**
 * Fills the placeholders of a fleet-configured message: {fullName} (the driver), {bookId},
 * {fleetName}, {time} and {limit}. Placeholders without a value stay as they are.
 */
object MessageTemplate {

    @JvmStatic
    fun fill(
        message: String?,
        fullName: String? = null,
        bookId: String? = null,
        fleetName: String? = null,
        time: String? = null,
        limit: String? = null
    ): String {
        var text = message ?: return ""
        val values = mapOf("fullName" to fullName, "bookId" to bookId, "fleetName" to fleetName, "time" to time, "limit" to limit)
        for ((key, value) in values) {
            if (value != null) text = text.replace("{$key}", value)
        }
        return text
    }
}
