package unnamed

/** A server the app can connect to: a name and its address. */
class ServerItem {
    var name: String? = null
    var url: String? = null
}
