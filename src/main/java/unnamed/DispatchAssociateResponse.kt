package unnamed

/** The driver's dispatch associates. */
class DispatchAssociateResponse {
    /** Every dispatch company of the fleet the driver may work for. */
    var response: List<Associate>? = null

    class Associate {
        var _id: String? = null
        var name: String? = null
        /** The driver is associated with this company. */
        var selected: Boolean = false
    }
}
