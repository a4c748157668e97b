package unnamed

import java.io.Serializable

/**
 * The type of a fleet vehicle (Taxi, Van...); plates are grouped into tabs by its name.
 */
class LicenseType(var name: String) : Serializable
