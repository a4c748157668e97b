/*
 * RxJava error consumer that receives a Throwable and ignores it.
 */
package unnamed

object IgnoreErrorListener : io.reactivex.functions.Consumer<Throwable?> {

    override fun accept(throwable: Throwable?) {
    }
}
