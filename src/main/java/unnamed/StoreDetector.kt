package unnamed

import java.io.Serializable

/**
 * An app store the fleet lists for updates: its name and the package that identifies it.
 */
class StoreDetector : Serializable {
    var name: String? = null
    var packageName: String? = null
}
