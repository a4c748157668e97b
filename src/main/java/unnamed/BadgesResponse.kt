package unnamed

/** Badge counts the server sends for the driver's menus. */
class BadgesResponse
