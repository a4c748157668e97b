package unnamed

/** The alerts the server has for the driver. */
class AlertsResponse
