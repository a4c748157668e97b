/*
 * RxJava error consumer that drops each Throwable without any action.
 */
package unnamed

object IgnoreErrorSubscriber : io.reactivex.functions.Consumer<Throwable?> {

    override fun accept(throwable: Throwable?) {
    }
}
