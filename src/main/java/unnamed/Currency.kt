package unnamed

/** A currency the fleet works in, by ISO code. */
class Currency {
    var iso: String? = null
}
