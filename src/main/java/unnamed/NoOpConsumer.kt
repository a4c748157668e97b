package unnamed

/**
 * Function object that accepts any value and does nothing with it.
 */
object NoOpConsumer : (Any) -> Unit {

    override operator fun invoke(it: Any) {
        // ignores its argument
    }

}
