/*
 * Ignores any error from the group-offer timeout timer, so that timer ends quietly.
 */
package unnamed

import io.reactivex.functions.Consumer

object NewJobErrorConsumer: Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {

    }
}
