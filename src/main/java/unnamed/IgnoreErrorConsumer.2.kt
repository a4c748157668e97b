package unnamed

/**
 * A do-nothing error consumer that just swallows a [Throwable].
 */
internal object IgnoreErrorConsumer : ax1<Throwable> {
    /**
     * Any Throwable passed in is dropped without logging or rethrowing.
     */
    override fun accept(t: Throwable) {
        // do nothing
    }
}
