package unnamed

/**
 * Bus event about the job on screen: 2 finish after the message, 3 offer to call support,
 * 4 finish at once.
 */
open class BookStatusEvent {
    var status: Int = 0

    /** The same code under the name some screens read. */
    val type: Int get() = status
}
