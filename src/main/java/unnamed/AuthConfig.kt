package unnamed

/**
 * The OAuth client of the driver app: its id names the fleet, and its secret is the one stored
 * with the fleet's server keys (RemoteDataSource uses the stored secret when there is one).
 */
object AuthConfig {
    private const val APP_CLIENT = "driver_app"

    fun clientId(fleetId: String?): String =
        if (fleetId.isNullOrEmpty()) APP_CLIENT else "${APP_CLIENT}_$fleetId"

    fun clientSecret(clientId: String): String = ""
}
