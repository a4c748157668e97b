/*
 * RxJava error consumer that accepts throwables and does nothing with them.
 */
package unnamed

object SilentThrowableConsumer: io.reactivex.functions.Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // no-op
    }
}
