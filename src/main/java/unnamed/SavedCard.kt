package unnamed

/** A saved payment setting by card type, with the gateway it goes through. */
class SavedCard {
    var gateway: String? = null
}
