package unnamed

/**
 * The "domain" part of the remote config file: the server addresses, stored as the server info.
 */
typealias Config = ServerInfo
