package unnamed

/** A service of the fleet by key and name, as cached. */
class KeyNameItem
