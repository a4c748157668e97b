package unnamed

/** A payment setting by card type: the gateway it goes through and whether it is on. */
class SavedCard {
    var gateway: String? = null
    var isActive: Boolean = false
}
