package unnamed

/**
 * An item of the fleet's job list: a queue the driver can join (by _id) and an app shortcut
 * (name, icon, deep-link action). available says who it is for ("pax" for passengers only).
 */
class QueueItem {
    var _id: String? = null
    var name: String = ""
    var icon: String? = null
    var action: String? = null
    var available: String? = null
    var sortNumber: Int = 0
}
