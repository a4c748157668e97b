package unnamed

import com.google.gson.JsonElement

/**
 * The reply to the fleet-code check (/api/fleet/info, /api/fleet/get-by-id): the code (200 found,
 * 404 no such fleet, 304 unchanged), the fleet id and the zones every fleet shares, and the
 * features the fleet offers its drivers (street hailing, heat map, marketplace, intercity), and its
 * servers and tokens.
 */
class LoginResult {
    var returnCode: Int = 0
    var fleetId: String? = null
    var globalZones: JsonElement? = null
    var carHailing: Boolean = false
    var heatMap: Boolean = false
    var marketplace: Boolean = false
    var intercity: Boolean = false
    /** The fleet's name, servers, OAuth client and map / menu tokens. */
    var name: String? = null
    var serverLocation: String? = null
    var serverReport: String? = null
    var serverMenuApi: String? = null
    var serverImage: String? = null
    var serverSignUp: String? = null
    var clientId: String? = null
    var clientSecret: String? = null
    var tokenMapProvider: String? = null
    var menuToken: String? = null
}
