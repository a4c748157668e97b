package unnamed

import com.google.gson.JsonElement

/**
 * The reply to the fleet-code check (/api/fleet/info, /api/fleet/get-by-id): the code (200 found,
 * 404 no such fleet, 304 unchanged), the fleet id and the zones every fleet shares.
 */
class LoginResult {
    var returnCode: Int = 0
    var fleetId: String? = null
    var globalZones: JsonElement? = null
}
