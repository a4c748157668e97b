package unnamed

/**
 * Behaves the same as NoOpThrowableConsumer: every throwable is dropped.
 */
object SilentThrowableConsumer: ax1<Throwable> {
    override fun accept(t: Throwable) {
        // no-op
    }
}
