/*
 * Holds one VehicleInfo under response; it starts empty, not null.
 */
package unnamed

/** Vehicle information. */
class VehicleInfoResponse {
    var response: VehicleInfo = VehicleInfo()
}
