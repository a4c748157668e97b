package unnamed

/**
 * Error consumer that drops every throwable it receives without acting on it.
 */
object IgnoreErrorConsumer : ax1<Throwable> {
    override fun accept(throwable: Throwable) {
    }
}
