package unnamed

/**
 * Discards every throwable given to it. Nothing is logged or rethrown.
 */
object NoOpThrowableConsumer: ax1<Throwable> {
    override fun accept(t: Throwable) {
        // no-op
    }
}
