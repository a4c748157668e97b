package unnamed

import java.io.Serializable

/**
 * A phone number as the server keeps it: ISO country ("US"), the number as typed, the full number
 * with calling code ("+15551234567") and the calling code shown ("+1").
 */
class PhoneFormat(
    var country: String? = null,
    var number: String? = null,
    var full: String? = null,
    var code: String? = null
) : Serializable
