package unnamed

/**
 * Per-driver notification state that lives for the process: the offer timers and pending offer
 * ids of BookStorage. clear() drops them when the store is wiped.
 */
object NotificationHelper {
    fun clear() {
        BookStorage.cancelTimer()
        BookStorage.getBookIds().clear()
    }
}
