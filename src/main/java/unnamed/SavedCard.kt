package unnamed

/** A payment setting by card type: the gateway it goes through and whether it is on. */
class SavedCard {
    /** The card kind: "credit" or "Wallet". */
    var type: String? = null
    var gateway: String? = null
    var isActive: Boolean = false
}
