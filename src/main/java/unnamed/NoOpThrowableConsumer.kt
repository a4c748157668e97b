/*
 * RxJava error consumer that drops every throwable it receives.
 */
package unnamed

object NoOpThrowableConsumer: io.reactivex.functions.Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // no-op
    }
}
