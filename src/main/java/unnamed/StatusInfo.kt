package unnamed

import java.io.Serializable

/**
 * The result of joining a queue (also pushed as "forceJoinQueue"): the code, the queue and the
 * driver's position in it ("3/10"). showToast says whether the app was in front when it came.
 */
class StatusInfo : Serializable {
    var returnCode: Int = 0
    var queueId: String? = null
    var queueInfo: QueueInfo? = null
    var position: String? = null
    var showToast: Boolean = false

    /** The same flag under the name some screens read. */
    val isShowToast: Boolean get() = showToast

    /** The queue joined: its id, name and how many positions count as "near the front". */
    class QueueInfo : Serializable {
        var queueId: String? = null
        var name: String? = null
        var range: Int? = null
    }
}
