package unnamed

/** A service of the fleet by key and name, as cached. */
class KeyNameItem {
    var keyName: String? = null
    var name: String? = null
    var icon: String? = null
}
