/*
 * Looks up places, directions and reverse geocoding for a map client, with each public lookup
 * building an ordered parameter map and passing two request lambdas to retryIO. The first lambda
 * calls a Google Maps web endpoint, signed or keyed from the keys array. The second calls the same
 * kind of lookup on the configured server under /api/mapProvider. Both lambdas share one map, so
 * entries the first one adds also go out with the second. Non-OK results and exceptions become
 * RouteError values.
 */
package unnamed

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import retrofit2.HttpException

class MapProvider2(
    private var customServer: Boolean,
    private var server: String,
    private var fleetId: String,
    private var token: String,
    private var channel: String,
    key: String
) {
    /**
     * Only slots 0 and 5 are filled here; addSignature reads slot 3 as the client and slot 4 as
     * the signing secret.
     */
    private var keys: Array<String?> = arrayOfNulls(6)

    init {
        keys[0] = key
        keys[5] = key
    }

    companion object {
        /**
         * Shared by every instance: after any autocomplete or place-detail backup has run, later
         * calls of those two methods skip the primary request.
         */
        private var fallback = false
    }

    suspend fun autocomplete(
        input: String,
        sessionToken: String,
        location: String
    ): RouteResult {
        val tsMap = LinkedHashMap<String, Any>()
        tsMap["input"] = input
        tsMap["radius"] = "10000"
        tsMap["sessiontoken"] = sessionToken
        tsMap["location"] = location

        // The fallback value is read when retryIO is called, so setting it inside the backup
        // lambda affects only later calls.
        return retryIO({
            tsMap["key"] = keys[5] ?: ""
            val api = ApiClientFactory.create(
                customServer, resolveBaseUrl(), fleetId, token, channel
            )
            api.autocomplete("/maps/api/place/autocomplete/json", tsMap)
        }, {
            fallback = true
            val api = ApiClientFactory.create(
                customServer, server, fleetId, token, channel
            )
            api.autocomplete("/api/mapProvider/place/autocomplete", tsMap)
        }, fallback)
    }

    suspend fun getPlaceDetail(
        placeId: String,
        sessionToken: String
    ): RouteResult {
        val tsMap = LinkedHashMap<String, Any>()
        tsMap["placeid"] = placeId
        tsMap["sessiontoken"] = sessionToken

        return retryIO({
            tsMap["key"] = keys[5] ?: ""
            val api = ApiClientFactory.create(
                customServer, resolveBaseUrl(), fleetId, token, channel
            )
            api.details("/maps/api/place/details/json", tsMap)
        }, {
            fallback = true
            val api = ApiClientFactory.create(
                customServer, server, fleetId, token, channel
            )
            api.details("api/mapProvider/place/details", tsMap)
        }, fallback)
    }

    suspend fun getDirections(
        origin: String,
        destination: String,
        alternatives: Boolean,
        mode: String
    ): RouteResult {
        val tsMap = LinkedHashMap<String, Any>()
        tsMap["origin"] = origin
        tsMap["destination"] = destination
        tsMap["alternatives"] = alternatives
        tsMap["mode"] = travelMode(mode)
        // An empty or missing secret sends the request straight to the configured server without
        // trying the primary.
        val fallbackKey = keys[4].isNullOrEmpty()

        return retryIO({
            addSignature(tsMap, "/maps/api/directions/json")
            ApiClientFactory.create(
                customServer, "https://maps.googleapis.com",
                fleetId, token, channel
            ).directions("/maps/api/directions/json", tsMap)
        }, {
            requestDirections(tsMap)
        }, fallbackKey)
    }

    suspend fun getDirectionsWithWaypoints(
        origin: String?,
        waypoints: Array<String>,
        alternatives: Boolean,
        mode: String?
    ): RouteResult {
        val wpStr = StringBuilder()
        // Index 0 is the destination and the rest become waypoints; for ["A","B","C"] this gives
        // destination A and waypoints "optimize:true|B|C", while a one-element array adds no
        // waypoints entry and an empty array fails at waypoints[0].
        if (waypoints.size > 1) {
            for (i in 1 until waypoints.size) {
                if (i == 1) wpStr.append("optimize:true|")
                wpStr.append(waypoints[i])
                if (i != waypoints.size - 1) wpStr.append("|")
            }
        }

        val tsMap = LinkedHashMap<String, Any>()
        tsMap["origin"] = origin ?: ""
        tsMap["destination"] = waypoints[0]
        tsMap["alternatives"] = alternatives
        if (wpStr.isNotEmpty()) tsMap["waypoints"] = wpStr.toString()
        tsMap["mode"] = travelMode(mode)
        val fallbackKey = keys[4].isNullOrEmpty()

        return retryIO({
            addSignature(tsMap, "/maps/api/directions/json")
            ApiClientFactory.create(
                customServer, "https://maps.googleapis.com",
                fleetId, token, channel
            ).directions("/maps/api/directions/json", tsMap)
        }, {
            requestDirections(tsMap)
        }, fallbackKey)
    }

    private suspend fun requestDirections(tsMap: LinkedHashMap<String, Any>): DirectionRoute {
        return ApiClientFactory.create(
            customServer, server, fleetId, token, channel
        ).directions("/api/mapProvider/directions", tsMap)
    }

    suspend fun geoCoding(latlng: String): RouteResult {
        val tsMap = LinkedHashMap<String, Any>()
        tsMap["latlng"] = latlng
        val fallbackKey = keys[4].isNullOrEmpty()

        return retryIO({
            addSignature(tsMap, "/maps/api/geocode/json")
            ApiClientFactory.create(
                customServer, "https://maps.googleapis.com",
                fleetId, token, channel
            ).geocode("/maps/api/geocode/json", tsMap)
        }, {
            requestGeoCoding(tsMap)
        }, fallbackKey)
    }

    private suspend fun requestGeoCoding(tsMap: LinkedHashMap<String, Any>): GeocodeSuccess {
        return ApiClientFactory.create(
            customServer, server, fleetId, token, channel
        ).geocode("/api/mapProvider/geoCoding", tsMap)
    }

    suspend fun geocodeDetail(placeId: String, sessionToken: String): RouteResult {
        val tsMap = LinkedHashMap<String, Any>()
        tsMap["place_id"] = placeId
        // Both spellings of the id are sent, since the same map also goes to the configured server
        // through requestGeoCoding.
        tsMap["placeId"] = placeId
        tsMap["sessiontoken"] = sessionToken
        val fallbackKey = keys[4].isNullOrEmpty()

        return retryIO({
            addSignature(tsMap, "/maps/api/geocode/json")
            ApiClientFactory.create(
                customServer, "https://maps.googleapis.com",
                fleetId, token, channel
            ).details("/maps/api/geocode/json", tsMap)
        }, {
            requestGeoCoding(tsMap)
        }, fallbackKey)
    }

    fun travelMode(mode: String?): String {
        // The comparison ignores case, so "Cycling" gives "bicycling", while null or any other
        // mode gives "driving".
        return if (mode.equals("cycling", ignoreCase = true)) "bicycling" else "driving"
    }

    private fun resolveBaseUrl(): String {
        // When customServer is true, the primary place requests go to the configured server
        // instead of the Google host.
        return if (!customServer) "https://maps.googleapis.com" else server
    }

    /**
     * A 401 maps to error 1 and any other HTTP status maps to error 2 with "code;1" (for example
     * "503;1"); non-HTTP exceptions map to error 3.
     */
    private fun toFailure(e: Throwable): RouteResult {
        if (e is HttpException) {
            val code = e.response()?.code()
            return if (code != null && code == 401) {
                RouteError(1, "")
            } else {
                RouteError(2, "${code};${1}")
            }
        }
        return RouteError(3, "")
    }

    // Tries the primary call unless skipped, then the backup; failures become an error result
    private suspend fun <T : RouteResult> retryIO(
        primary: suspend () -> T,
        backup: suspend () -> T,
        useFallback: Boolean
    ): RouteResult {
        try {
            if (!useFallback) {
                val r = primary.invoke()
                // A reply that arrives but is not "OK" is not returned, so the backup is still
                // tried.
                if (r.status == "OK") return r
            }
        } catch (_: Throwable) {
        }

        try {
            val r = backup.invoke()
            if (r.status == "OK") return r
            // A backup status missing from the table is reported as "2007;1".
            val code = StatusCodes.codes()[r.status] ?: 2007
            return RouteError(2, "${code};${1}")
        } catch (e: Throwable) {
            return toFailure(e)
        }
    }

    private fun addSignature(tsMap: LinkedHashMap<String, Any>, path: String) {
        val secret = keys[4]
        val client = keys[3]
        if (secret.isNullOrEmpty() || client.isNullOrEmpty()) return
        // Channel and client are added before the query is built so that they are covered by the
        // signature; the signature itself is added afterwards and is not signed.
        tsMap["channel"] = channel
        tsMap["client"] = client
        // Because the map is a LinkedHashMap, the signed string follows insertion order, for
        // example "latlng=...&channel=...&client=...".
        val query = buildQuery(tsMap)
        val signature = HmacSigner(secret).sign(path, query)
        tsMap["signature"] = signature
    }

    private fun buildQuery(tsMap: Map<*, *>): String {
        val sb = StringBuilder()
        for ((key, value) in tsMap) {
            if (sb.isNotEmpty()) sb.append("&")
            // Only values are URL-encoded; keys are written as they are.
            sb.append(String.format("%s=%s", key.toString(), urlEncode(value.toString())))
        }
        return sb.toString()
    }

    private fun urlEncode(s: String): String =
        try {
            URLEncoder.encode(s, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            // UTF-8 is always available on the JVM, so this checked exception is only rethrown as
            // an unchecked one.
            throw UnsupportedOperationException(e)
        }

    /**
     * Holds no resources, so this does nothing.
     */
    fun release() = Unit
}
