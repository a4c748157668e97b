package unnamed

/** A step kept back until the booking reaches the state that needs it; [execute] runs it. */
interface PendingTask<T> {
    fun execute()
}
