/*
 * RxJava error consumer that discards every Throwable it receives.
 */
package unnamed

object IgnoreErrorConsumer : io.reactivex.functions.Consumer<Throwable?> {

    override fun accept(throwable: Throwable?) {
    }
}
