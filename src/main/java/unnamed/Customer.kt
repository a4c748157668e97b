package unnamed

/** A passenger found by phone number, for a top-up on their behalf. */
class Customer {
    var _id: String? = null
    var fullName: String? = null
}
