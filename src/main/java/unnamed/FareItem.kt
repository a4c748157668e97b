package unnamed

/** A fare item of the fleet, as cached. */
class FareItem
