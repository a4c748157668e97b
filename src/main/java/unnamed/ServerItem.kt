package unnamed

/** A server the app can connect to. */
class ServerItem
