/*
 * Describes one route stop: its type, optional address, display flags, and optional counts, time
 * and route point. Equality and hashing ignore every field but location, so stops with equal
 * addresses collapse in sets and maps.
 */
package unnamed

import java.io.Serializable

data class StopLocation(
    val type: LocationItemType,
    val location: Address?,
    val showSubAddress: Boolean = false,
    val subAddress: String? = null,
    val showIndex: Boolean = false,
    val hideDestination: Boolean = false,
    val index: Int? = null,
    val luggage: Int? = null,
    val seats: Int? = null,
    val time: String? = null,
    val point: RoutePoint? = null
) : Serializable {
    // Two items are the same stop when they share a location
    override fun equals(other: Any?): Boolean {
        // Two stops whose locations are both null are equal.
        return (other is StopLocation) && other.location == location
    }

    override fun hashCode(): Int {
        // A null location hashes to 0, which keeps equal null-location stops in the same bucket.
        return location?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "LocationItem(type=$type, location=$location, showSubAddress=$showSubAddress, subAddress=$subAddress, showIndex=$showIndex, hideDestination=$hideDestination, index=$index, luggage=$luggage, seats=$seats, time=$time, point=$point)"
    }
}
