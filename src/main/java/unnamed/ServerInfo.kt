package unnamed

import java.io.Serializable

/** The "domain" of the remote config file: where the servers are, stored as it came. */
class ServerInfo : Serializable
