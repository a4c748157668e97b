package unnamed

import java.io.Serializable

/** A zone of the fleet as listed for choosing one: its id and the name shown. */
class GlobalZone(
    val id: String? = null,
    val displayName: String? = null
) : Serializable
